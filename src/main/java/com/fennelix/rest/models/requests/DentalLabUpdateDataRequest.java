/*
 * Holds a status and a doctor health centre id for a dental-lab update call, both fixed at
 * construction and sent by Gson as strings.
 */
package com.fennelix.rest.models.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper class for Request Models for Dental Labs
 */
public class DentalLabUpdateDataRequest {
    @SerializedName("status")
    private String status;

    @SerializedName("doctorHealthCenter_id")
    private String doctorHealthCenter_id;

    public DentalLabUpdateDataRequest(String status, String doctorHealthCenter_id) {
        this.status = status;
        this.doctorHealthCenter_id = doctorHealthCenter_id;
    }

}
