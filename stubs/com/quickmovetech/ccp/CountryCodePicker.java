/*
 * Stand-in for com.quickmovetech.ccp.CountryCodePicker (a country-code picker view that no registry
 * serves). It hands on to the served picker com.hbb20:ccp, whose view has the members the app calls:
 * getSelectedCountryCodeWithPlus, getSelectedCountryNameCode, setDefaultCountryUsingNameCode,
 * launchCountrySelectionDialog and setOnCountryChangeListener (OnCountryChangeListener.onCountrySelected).
 * The app sets the default country as the form opens and means the picker to start there; the served
 * picker only stores a default, so setting it here also selects it.
 */
package com.quickmovetech.ccp;

import android.content.Context;
import android.util.AttributeSet;

public class CountryCodePicker extends com.hbb20.CountryCodePicker {

    public CountryCodePicker(Context context) {
        super(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setDefaultCountryUsingNameCode(String defaultCountryNameCode) {
        super.setDefaultCountryUsingNameCode(defaultCountryNameCode);
        resetToDefaultCountry();
    }
}
