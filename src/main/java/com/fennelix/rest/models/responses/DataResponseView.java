/*
 * Maps the user record that ResponseViews.CommonResponse reads as data, so the login and password
 * replies there share it. It holds snake_case keys such as first_name, nested profile and staff
 * objects, and an appointments list.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataResponseView {
    @SerializedName("id")
    public String id;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("email")
    public String email;
    @SerializedName("username")
    public String userName;
    @SerializedName("token")
    public String token;
    @SerializedName("date_joined")
    public String dateJoined;
    @SerializedName("last_login")
    public String lastLogin;

    /**
     * Private, unlike the other fields, so it is read through getAppointmentsList. That getter
     * returns null when the key is absent.
     */
    @SerializedName("appointments")
    private List<Appointment> appointmentsList;

    @SerializedName("group")
    public String group;

    @SerializedName("profile")
    public ProfileResponseView profileResponseView;

    @SerializedName("staff")
    public StaffResponseView staffResponseView;

    public List<Appointment> getAppointmentsList() {
        return appointmentsList;
    }
}
