package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The doctor of a doctor/health center pairing.
 */
public class DoctorModelResponseView implements Serializable {
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
