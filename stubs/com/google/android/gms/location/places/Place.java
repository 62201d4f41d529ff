/* Stand-in for com.google.android.gms.location.places.Place (legacy Places API, not served here): a place's details. */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getName();

    CharSequence getAddress();

    CharSequence getPhoneNumber();

    LatLng getLatLng();
}
