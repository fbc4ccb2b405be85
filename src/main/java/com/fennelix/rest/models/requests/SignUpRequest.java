/*
 * Defines the Gson request bodies for registration: the doctor's account details, the
 * one-time-code check, the first health centre and its weekly schedule. Each body is filled once
 * through its constructor and has no setters, so any value the server needs must be passed in or
 * is fixed inside the constructor. Several Java field names differ from their JSON keys, so the
 * annotations, not the field names, decide what the server receives.
 */
package com.fennelix.rest.models.requests;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request models required for the sign up flow
 */
public class SignUpRequest {

    /**
     * Request model for generate sign up otp
     */
    public static class SignUpRequestBody {
        /**
         * Parameters do not follow field order: emailAddress comes before mobileNumber and all
         * nine are Strings, so swapped arguments still compile and go out under the wrong keys.
         */
        public SignUpRequestBody(String firstName, String lastName, String doctorType, String emailAddress
                , String mobileNumber, String password, String specialty, String medicalRegistrationNumber, String gender) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.type = doctorType;
            this.speciality = specialty;
            this.medicalRegistrationNumber = medicalRegistrationNumber;
            this.gender = gender;
            this.mobileNumber = mobileNumber;
            this.email = emailAddress;
            this.password = password;
        }

        @SerializedName("firstName")
        private String firstName;

        @SerializedName("lastName")
        private String lastName;

        @SerializedName("type")
        private String type;

        @SerializedName("email")
        private String email;

        @SerializedName("mobileNumber")
        private String mobileNumber;

        @SerializedName("password")
        private String password;

        /**
         * Sent as "specialization" though the field is speciality and the parameter specialty; the
         * doctor type likewise goes out as "type" and the registration number as
         * "registration_number".
         */
        @SerializedName("specialization")
        private String speciality;

        @SerializedName("registration_number")
        private String medicalRegistrationNumber;

        @SerializedName("gender")
        private String gender;


    }

    /**
     * Request model for verify sign up otp
     */
    public static class VerifySignUpOTPRequestBody {
        @SerializedName("username")
        private String username;

        @SerializedName("password")
        private String password;

        /**
         * The code entered by the user is sent under the key "token".
         */
        @SerializedName("token")
        private String otp;

        @SerializedName("from_app")
        private int fromApp;

        /**
         * fromApp is always set to 1, so every verification sent through this body carries
         * "from_app": 1.
         */
        public VerifySignUpOTPRequestBody(String username, String password, String otp) {
            this.username = username;
            this.password = password;
            this.otp = otp;
            this.fromApp = 1;
        }

    }

    /**
     * Request model for creating health center
     */
    public static class CreateHealthCenterRequestBody {
        @SerializedName("name")
        private String healthCenterName;

        @SerializedName("latitude")
        private double latitude;

        @SerializedName("longitude")
        private double longitude;

        @SerializedName("city")
        private String city;

        @SerializedName("state")
        private String state;

        @SerializedName("country")
        private String country;

        @SerializedName("zipCode")
        private String zipCode;

        @SerializedName("addressLine1")
        private String addressLine1;

        @SerializedName("addressLine2")
        private String addressLine2;

        @SerializedName("speciality")
        private String speciality;

        @SerializedName("type")
        private String type;

        @SerializedName("mobileNumber")
        private String mobileNumber; // mobile number of health center

        /**
         * An int, so fractional fees cannot be sent through this body.
         */
        @SerializedName("fees")
        private int fees; // consultation fees of health center

        @SerializedName("freeVisitDays")
        private int freeVisitDays;

        @SerializedName("patientSlotTime")
        private int patientSlotTime;

        /**
         * Parameter pinCode is sent as "zipCode", and addressLine1 and addressLine2 under their own
         * names.
         */
        public CreateHealthCenterRequestBody(String name, double latitude,
                                             double longitude, String city, String state, String country,
                                             String pinCode, String addressLine1, String addressLine2, int feesOfHealthCenter, String mobileNumberForHealthCenter) {
            // Besides the caller's values, speciality and type are sent as empty strings,
            // freeVisitDays as 0 and patientSlotTime as 15; note that fees comes before the mobile
            // number in the parameter list.
            this.healthCenterName = name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.city = city;
            this.state = state;
            this.country = country;
            this.zipCode = pinCode;
            this.addressLine1 = addressLine1;
            this.addressLine2 = addressLine2;
            this.speciality = "";
            this.type = "";
            this.mobileNumber = mobileNumberForHealthCenter;
            this.fees = feesOfHealthCenter;
            this.freeVisitDays = 0;
            this.patientSlotTime = 15;
        }

    }

    /**
     * Request model for time schedule of multiple days of a week
     */
    public static class CreateTimeScheduleForHCRequestBody {

        /**
         * A String here, so the id goes out as a JSON string, whereas the appointment and
         * prescription bodies send their centre id as a number.
         */
        @SerializedName("doctorHealthCentreId")
        private String doctorHealthCentreId;

        @SerializedName("schedules")
        private List<Schedule> scheduleList;

        /**
         * The list is kept by reference and written whole under "schedules"; a null list is
         * omitted by a default Gson.
         */
        public CreateTimeScheduleForHCRequestBody(String doctorHCId, List<Schedule> schedule) {
            this.doctorHealthCentreId = doctorHCId;
            this.scheduleList = schedule;
        }

        /**
         * Request model for time schedule
         */
        public static class Schedule {
            /**
             * Static nested, so schedules can be built on their own before being passed to the
             * outer constructor; each gets sittingName "S1" and empty comment and monthIncluded,
             * which are sent as empty strings rather than omitted.
             */
            public Schedule(String fromTime, String toTime, String weekDay) {
                this.fromTime = fromTime;
                this.toTime = toTime;
                this.weekDay = weekDay;
                this.sittingName = "S1";
                this.comment = "";
                this.monthIncluded = "";
            }

            @SerializedName("fromTime")
            private String fromTime;

            @SerializedName("toTime")
            private String toTime;

            @SerializedName("weekDay")
            private String weekDay;

            @SerializedName("sittingName")
            private String sittingName;

            @SerializedName("comment")
            private String comment;


            @SerializedName("monthIncluded")
            private String monthIncluded;

        }
    }


}
