// A stand-in for the GetLocation library, written for this app: the device's last known position
// (newest fix over the enabled providers) and its address from the Geocoder; 0 and "" when there is
// none. Without the location permission it asks the activity for it.
package com.location.aravind.getlocation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import java.io.IOException;
import java.util.List;

public class GeoLocator {
    private double lattitude;
    private double longitude;
    private String address = "";

    public GeoLocator(Context appContext, Activity activity) {
        Location location = null;
        try {
            LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
        if (location == null) {
            return;
        }
        lattitude = location.getLatitude();
        longitude = location.getLongitude();
        try {
            List<Address> found = new Geocoder(appContext).getFromLocation(lattitude, longitude, 1);
            if (found != null && !found.isEmpty()) {
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
                    lines.append(i > 0 ? ", " : "").append(found.get(0).getAddressLine(i));
                }
                address = lines.toString();
            }
        } catch (IOException e) {
            // no geocoder service: the address stays empty
        }
    }

    public double getLattitude() {
        return lattitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
