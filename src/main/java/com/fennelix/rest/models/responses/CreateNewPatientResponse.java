/*
 * Reads a reply whose data object holds a Patient and a DoctorModelResponseView. A caller reaches
 * them through getData and then getPatient or getDoctor, and each getter returns null when its key
 * is absent.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

public class CreateNewPatientResponse extends BaseResponse {

    @SerializedName("data")
    private Data data;

    @SerializedName("user")
    private UserResponseView userResponseView;

    public Data getData() {
        return data;
    }

    public class Data {
        @SerializedName("patient")
        private Patient patient;

        @SerializedName("doctor")
        private DoctorModelResponseView doctor;

        public DoctorModelResponseView getDoctor() {
            return doctor;
        }

        public Patient getPatient() {
            return patient;
        }
    }
}
