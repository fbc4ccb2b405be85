package com.fennelix.rest.models.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper class for Request Models for Payment Reminder
 *
 */
public class PaymentRemainderRequest {

    /**
     * One string sent under the plural key "ids", not a JSON array.
     */
    @SerializedName("ids")
    public String id;

    public PaymentRemainderRequest(String id) {
        this.id = id;
    }
}
