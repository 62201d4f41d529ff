/* Stand-in for com.google.android.gms.location.places.PlaceBufferResponse (legacy Places API, not served here): the places found for the ids asked for. */
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class PlaceBufferResponse extends AbstractDataBuffer<Place> {

    public PlaceBufferResponse(List<Place> places) {
        super(places);
    }
}
