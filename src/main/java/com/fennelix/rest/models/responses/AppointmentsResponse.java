/*
 * Carries a list of appointments nested as data.appointments in the JSON reply. Callers go through
 * getData and then getAppointmentList, and either step returns null when its key is absent.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppointmentsResponse extends BaseResponse {
    @SerializedName("data")
    private AppointmentListResponse data;

    public AppointmentListResponse getData() {
        return data;
    }

    public class AppointmentListResponse {
        @SerializedName("appointments")
        private ArrayList<Appointment> appointmentList;

        public ArrayList<Appointment> getAppointmentList() {
            return appointmentList;
        }
    }
}
