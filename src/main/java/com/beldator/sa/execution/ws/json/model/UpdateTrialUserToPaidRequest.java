/*
 * Request body for converting a trial user to paid; Gson serializes it as {"LicenseCode": ...,
 * "UserID": ...}, leaving out null fields under its default settings.
 */
package com.beldator.sa.execution.ws.json.model;

import com.google.gson.annotations.SerializedName;

public class UpdateTrialUserToPaidRequest {

    @SerializedName("LicenseCode")
    private String licenseCode;
    @SerializedName("UserID")
    private String userId;

    public UpdateTrialUserToPaidRequest(String licenseCode, String userId) {
        super();
        this.licenseCode = licenseCode;
        this.userId = userId;
    }

}
