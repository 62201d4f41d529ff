/*
 * Gson target for the trial-to-paid reply: the top-level object holds an
 * UpdateTrialUserToPaidResult, whose error code and license are read through getters.
 */
package com.beldator.sa.execution.ws.json.model;

import com.google.gson.annotations.SerializedName;

public class UpdateTrialUserToPaidResponse {

    // UpdateTrialUserToPaidResult
    @SerializedName("UpdateTrialUserToPaidResult")
    private UpdateTrialUserToPaidResult updateTrialUserToPaidResult;

    /**
     * Null when the reply has no UpdateTrialUserToPaidResult key.
     */
    public UpdateTrialUserToPaidResult getUpdateTrialUserToPaidResult() {
        return updateTrialUserToPaidResult;
    }


    // INNER CLASS
    public class UpdateTrialUserToPaidResult {

        /**
         * Boxed Integer, so an absent ErrorCode stays null instead of reading as 0.
         */
        @SerializedName("ErrorCode")
        private Integer errorCode;

        // license
        @SerializedName("license")
        private GetLicenseResult license;

        public Integer getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(Integer errorCode) {
            this.errorCode = errorCode;
        }

        public GetLicenseResult getLicense() {
            return license;
        }

        public void setLicense(GetLicenseResult license) {
            this.license = license;
        }
    }
}
