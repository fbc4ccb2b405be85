/*
 * Gson reads the single "status" string of an order update reply.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

public class UpdateDentalOrderDataResponse {
    @SerializedName("status")
    public String status;
}
