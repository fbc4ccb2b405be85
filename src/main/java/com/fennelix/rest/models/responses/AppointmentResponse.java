/*
 * Wraps one appointment under the data key. getData returns null when the reply has no data
 * object, so a caller must check it before reading appointment.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

public class AppointmentResponse extends BaseResponse {

    @SerializedName("data")
    private Data data;

    @SerializedName("user")
    private UserResponseView user;

    public Data getData() {
        return data;
    }

    public class Data {

        @SerializedName("appointment")
        public Appointment appointment;
    }
}
