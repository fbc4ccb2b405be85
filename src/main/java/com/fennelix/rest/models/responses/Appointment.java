/*
 * Maps one appointment as Gson reads it, with a nested Patient and a doctor/health-center object.
 * id, patient and the doctor/health-center view have only getters, so they are kept as received.
 * The date, time, status, reason, charges, fee, type and appointmentId can be edited before the
 * object is sent back.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An appointment as the server sends it (date "yyyy-MM-dd", time "HH:mm:ss"). The same object,
 * edited, is the body of the reschedule/update PUT.
 */
public class Appointment implements Serializable {
    @SerializedName("id")
    private String id;
    /**
     * Set from id just before the update PUT.
     */
    @SerializedName("appointmentId")
    private String appointmentId;
    @SerializedName("date")
    private String date;
    @SerializedName("time")
    private String time;
    @SerializedName("status")
    private String status;
    @SerializedName("reason")
    private String reason;
    @SerializedName("charges")
    private String charges;
    /**
     * Only a setter: the fee reaches the server but is not read back here, unlike charges.
     */
    @SerializedName("fee")
    private String fee;
    @SerializedName("type")
    private String type;
    @SerializedName("patient")
    private Patient patient;
    /**
     * Stored under a longer Java name than its "doctorHealthCenter" key.
     */
    @SerializedName("doctorHealthCenter")
    private DoctorHealthCentersResponseView doctorHealthCentersResponseView;

    public String getId() {
        return id;
    }

    /**
     * No getter; the value leaves only through serialization.
     */
    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Patient getPatient() {
        return patient;
    }

    /**
     * Null when the response has no doctorHealthCenter entry, since Gson leaves missing fields
     * unset.
     */
    public DoctorHealthCentersResponseView getDoctorHealthCentersResponseView() {
        return doctorHealthCentersResponseView;
    }
}
