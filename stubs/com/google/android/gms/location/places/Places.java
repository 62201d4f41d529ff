/* Stand-in for com.google.android.gms.location.places.Places (legacy Places API, not served here): gives the place-search client. */
package com.google.android.gms.location.places;

import android.content.Context;

public final class Places {

    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context, PlacesOptions options) {
        return new GeoDataClient();
    }
}
