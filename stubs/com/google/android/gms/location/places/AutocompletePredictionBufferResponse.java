/* Stand-in for com.google.android.gms.location.places.AutocompletePredictionBufferResponse (legacy Places API, not served here): the suggestions of a place search. */
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class AutocompletePredictionBufferResponse extends AbstractDataBuffer<AutocompletePrediction> {

    public AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        super(predictions);
    }
}
