/*
 * Maps a reply that holds DoctorHealthCentersResponseView entries under data.docHealthCenters plus
 * a user object. It declares message and status itself rather than extending BaseResponse.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClinicListResponseView {
    @SerializedName("message")
    public String message;
    @SerializedName("status")
    public String status;
    @SerializedName("data")
    private Data data;
    @SerializedName("user")
    private UserResponseView user;

    public Data getData() {
        return data;
    }

    public UserResponseView getUser() {
        return user;
    }

    public class Data {
        @SerializedName("docHealthCenters")
        private List<DoctorHealthCentersResponseView> doctorHealthCentersList;

        /**
         * Returns null, not an empty list, when the docHealthCenters key is absent.
         */
        public List<DoctorHealthCentersResponseView> getDoctorHealthCentersList() {
            return doctorHealthCentersList;
        }
    }
}
