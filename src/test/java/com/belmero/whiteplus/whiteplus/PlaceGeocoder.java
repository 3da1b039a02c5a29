/*
 * A Robolectric shadow that the test classes install through @Config. Tests set the static place
 * before opening the activity, and MainActivityTest's setUp resets it to null.
 */
package com.belmero.whiteplus.whiteplus;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoder under Robolectric: every Geocoder answers with {@link #place}, or with
 * nothing when it is null (the app makes a new Geocoder for each lookup).
 */
@Implements(Geocoder.class)
public class PlaceGeocoder {

    public static Address place;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> result = new ArrayList<>();
        if (place != null) {
            result.add(place);
        }
        return result;
    }
}
