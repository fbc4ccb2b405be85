/*
 * Reads a patient list nested as data.patients, where each array element wraps its Patient under a
 * patient key. Callers go through getData, then getPatientParentList, then getPatient on each
 * PatientParent.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PatientsResponse extends BaseResponse {

    @SerializedName("data")
    private Data data;

    @SerializedName("user")
    private UserResponseView userResponseView;

    public Data getData() {
        return data;
    }

    public UserResponseView getUserResponseView() {
        return userResponseView;
    }

    public class Data {
        @SerializedName("patients")
        private List<PatientParent> patientParentList;

        public List<PatientParent> getPatientParentList() {
            return patientParentList;
        }

        /**
         * Wrapper for one array element. It is needed because the JSON nests each patient one
         * level deeper instead of listing patients directly.
         */
        public class PatientParent {
            @SerializedName("patient")
            private Patient patient;

            public Patient getPatient() {
                return patient;
            }
        }
    }
}
