package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Patients matching a search key; each entry wraps its patient under a patient key.
 */
public class PatientFilterResponse extends BaseResponse {

    @SerializedName("data")
    private List<Data> dataList;

    public List<Data> getDataList() {
        return dataList;
    }

    public class Data {
        @SerializedName("patient")
        private Patient patient;

        public Patient getPatient() {
            return patient;
        }
    }
}
