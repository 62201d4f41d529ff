/* Stand-in for com.google.android.gms.location.places.AutocompletePrediction (legacy Places API, not served here): one suggestion of a place search. */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {

    String getPlaceId();

    /** The place's name; the style marks the parts that match the query. */
    CharSequence getPrimaryText(CharacterStyle matchStyle);

    /** The rest of the description (city, country); the style marks the parts that match the query. */
    CharSequence getSecondaryText(CharacterStyle matchStyle);
}
