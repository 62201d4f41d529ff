/* Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase instance id): the app instance's id and its messaging token. */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}
