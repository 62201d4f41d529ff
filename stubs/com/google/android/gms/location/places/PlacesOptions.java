/* Stand-in for com.google.android.gms.location.places.PlacesOptions (legacy Places API, not served here): options of a Places client (the app passes none). */
package com.google.android.gms.location.places;

public final class PlacesOptions {

    private PlacesOptions() {
    }
}
