// A stand-in for the Google Places SDK's Autocomplete, written for this app. Google's place search
// screen and server are not rebuilt here; this class only speaks the screen's protocol:
// - IntentBuilder.build asks for the screen with the action ACTION, in this app's package, with the
//   extras EXTRA_MODE (the mode's name) and EXTRA_FIELDS (ArrayList<String> of the Place.Field names).
// - The screen (or a test) answers RESULT_OK with an Intent holding the picked place in the extras
//   EXTRA_ADDRESS (String), EXTRA_LAT and EXTRA_LNG (double), each only when its field was asked for.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    public static final String ACTION = "com.google.android.libraries.places.AUTOCOMPLETE";
    public static final String EXTRA_MODE = "com.google.android.libraries.places.MODE";
    public static final String EXTRA_FIELDS = "com.google.android.libraries.places.FIELDS";
    public static final String EXTRA_ADDRESS = "com.google.android.libraries.places.ADDRESS";
    public static final String EXTRA_LAT = "com.google.android.libraries.places.LAT";
    public static final String EXTRA_LNG = "com.google.android.libraries.places.LNG";

    private Autocomplete() {
    }

    /** The place in the screen's result; a part it does not carry is null. */
    public static Place getPlaceFromIntent(Intent data) {
        LatLng latLng = data.hasExtra(EXTRA_LAT) && data.hasExtra(EXTRA_LNG)
                ? new LatLng(data.getDoubleExtra(EXTRA_LAT, 0), data.getDoubleExtra(EXTRA_LNG, 0))
                : null;
        return new Place(data.getStringExtra(EXTRA_ADDRESS), latLng);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        /** Throws IllegalStateException when Places.initialize was not called first. */
        public Intent build(Context context) {
            if (!Places.isInitialized()) {
                throw new IllegalStateException("Places must be initialized first");
            }
            ArrayList<String> fieldNames = new ArrayList<>();
            for (Place.Field field : fields) {
                fieldNames.add(field.name());
            }
            return new Intent(ACTION)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_MODE, mode.name())
                    .putStringArrayListExtra(EXTRA_FIELDS, fieldNames);
        }
    }
}
