/*
 * Groups three patient bodies. Creation and messaging are fixed by their constructors, while the
 * detail update is filled field by field through setters. None has getters, so values are read
 * back only through serialization.
 */
package com.fennelix.rest.models.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request models for patients
 */
public class PatientRequest {

    /**
     * Parameter order is fixed: city, dob (dd-MM-yyyy), email, firstName, gender, lastName and
     * the mobile number last.
     */
    public static class CreateNewPatientRequestBody {
        @SerializedName("city")
        private String city;

        @SerializedName("dob")
        private String dob;

        @SerializedName("email")
        private String email;

        @SerializedName("firstName")
        private String firstName;

        @SerializedName("gender")
        private String gender;

        @SerializedName("lastName")
        private String lastName;

        @SerializedName("mobileNumber")
        private String mobileNumber;

        /**
         * Seven String parameters, so an order slip compiles; the last one, contact, is stored as
         * mobileNumber.
         */
        public CreateNewPatientRequestBody(String city, String dob, String email, String firstName, String gender, String lastName, String contact) {
            this.city = city;
            this.dob = dob;
            this.email = email;
            this.firstName = firstName;
            this.gender = gender;
            this.lastName = lastName;
            this.mobileNumber = contact;
        }
    }

    /**
     * patientId is a String here, while the update body carries it as a long.
     */
    public static class SendMessageToPatientRequest {
        @SerializedName("patientId")
        private String patientId;

        @SerializedName("message")
        private String message;

        /**
         * Both are Strings: the patient id comes first, then the text.
         */
        public SendMessageToPatientRequest(String patientId, String message) {
            this.patientId = patientId;
            this.message = message;
        }
    }

    /**
     * Only the fields that were set are sent; the others stay null and are left out.
     */
    public static class UpdatePatientDetailRequestBody {
        /**
         * Primitive longs, unlike the String fields, so an id that is never set is 0 rather than
         * null.
         */
        @SerializedName("id")
        private long id;

        @SerializedName("patientId")
        private long patientId;

        @SerializedName("gender")
        private String gender;

        @SerializedName("email")
        private String email;

        @SerializedName("mobileNumber")
        private String mobileNumber;

        @SerializedName("firstName")
        private String firstName;

        @SerializedName("lastName")
        private String lastName;

        /**
         * Sent as "dateOfBirth", whereas the create body uses "dob", so the two bodies are not
         * interchangeable.
         */
        @SerializedName("dateOfBirth")
        private String dateOfBirth;

        @SerializedName("city")
        private String city;

        public void setId(long id) {
            this.id = id;
        }

        public void setPatientId(long patientId) {
            this.patientId = patientId;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setDateOfBirth(String dateOfBirth) {
            this.dateOfBirth = dateOfBirth;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }
}
