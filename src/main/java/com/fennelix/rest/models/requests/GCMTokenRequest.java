package com.fennelix.rest.models.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper class for Request Models for GCM Token
 */
public class GCMTokenRequest {
    /**
     * Sent under the key "token", so the field name never reaches the server.
     */
    @SerializedName("token")
    public String gcmToken;

    public GCMTokenRequest(String gcmToken) {
        this.gcmToken = gcmToken;
    }

}
