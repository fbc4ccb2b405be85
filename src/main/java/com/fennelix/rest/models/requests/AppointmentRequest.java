/*
 * Groups Gson request bodies for appointment calls: one books one or more date-time slots for a
 * patient at a doctor's health centre, and the other changes an appointment's status. Fields are
 * private and are set only through constructors, plus one setter for the fee, so each object is
 * built once and then serialized.
 */
package com.fennelix.rest.models.requests;

import com.google.gson.annotations.SerializedName;
import com.fennelix.models.DateTimeModel;
import com.fennelix.rest.models.responses.Patient;

import java.util.List;

/**
 * Wrapper class for Request Models for Appointment
 */
public class AppointmentRequest {

    /**
     * Request model for creating an appointment
     */
    public static class CreateAppointmentRequestBody {

        @SerializedName("appts")
        private List<DateTimeModel> appointmentDateTimeList;

        @SerializedName("doctorHealthCentreId")
        private long doctorHealthCenterId;

        @SerializedName("doctorId")
        private long doctorId;

        @SerializedName("patId")
        private long patientId;

        @SerializedName("patient")
        private Patient patient;

        @SerializedName("reason")
        private String reason;

        @SerializedName("fee")
        private String fee;


        public void setFee(String fee) {
            this.fee = fee;
        }

        /**
         * Sets every field except fee; call setFee afterwards when a fee applies, otherwise a
         * default Gson leaves the "fee" key out because the field stays null.
         */
        public CreateAppointmentRequestBody(List<DateTimeModel> appointmentDateTimeList, long doctorHealthCenterId, long doctorId, long patientId, Patient patient, String reason) {
            this.appointmentDateTimeList = appointmentDateTimeList;
            this.doctorHealthCenterId = doctorHealthCenterId;
            this.doctorId = doctorId;
            this.patientId = patientId;
            this.patient = patient;
            this.reason = reason;
        }

        /**
         * Leaves doctorId unset, so as a primitive long it is still serialized, with the value 0.
         */
        public CreateAppointmentRequestBody(List<DateTimeModel> appointmentDateTimeList, long doctorHealthCenterId, long patientId, Patient patient, String reason) {
            this.appointmentDateTimeList = appointmentDateTimeList;
            this.doctorHealthCenterId = doctorHealthCenterId;
            this.patientId = patientId;
            this.patient = patient;
            this.reason = reason;
        }
    }

    public static class UpdateStatusRequestBody {

        @SerializedName("status")
        private String status;

        /**
         * Sent under "aptId" as an int, unlike the long ids used in the create body.
         */
        @SerializedName("aptId")
        private int appId;

        public UpdateStatusRequestBody(String status, int appId) {
            this.status = status;
            this.appId = appId;
        }

    }
}
