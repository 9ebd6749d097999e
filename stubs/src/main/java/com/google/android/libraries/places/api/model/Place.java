// A stand-in for the Google Places SDK's Place, written for this app: a picked place with the parts
// the app reads; a part that was not asked for is null.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
    private final String address;
    private final LatLng latLng;

    public Place(String address, LatLng latLng) {
        this.address = address;
        this.latLng = latLng;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /** The parts of a place that a search can be asked for. */
    public enum Field {
        ID, NAME, ADDRESS, LAT_LNG
    }
}
