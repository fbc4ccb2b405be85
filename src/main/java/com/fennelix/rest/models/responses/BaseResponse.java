/*
 * Holds the message and status keys shared by the reply classes that extend it.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("message")
    public String message;
    @SerializedName("status")
    public String status;
}
