/*
 * Reads the profile payload into the public fields of a nested Data object; there are no setters,
 * so callers read the fields directly.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The doctor's own profile, as read and as returned by an update.
 */
public class DoctorProfileSettingResponse extends BaseResponse {
    @SerializedName("data")
    public Data data;

    public class Data {
        @SerializedName("firstName")
        public String firstName;
        @SerializedName("lastName")
        public String lastName;
        @SerializedName("mobileNumber")
        public String mobileNumber;
        @SerializedName("email")
        public String email;
        /**
         * "yyyy-MM-dd'T'HH:mm:ss'Z'"
         */
        @SerializedName("dateOfBirth")
        public String dateOfBirth;
        @SerializedName("gender")
        public String gender;
        @SerializedName("profilePic")
        public String profilePic;
        /**
         * A primitive, so a missing key reads as false.
         */
        @SerializedName("isVerifiedByFenneLixAdmin")
        public boolean isVerifiedByFenneLixAdmin;

        public String getFullName() {
            // Plain concatenation: a null part prints as the text "null", so a null firstName
            // gives "null " followed by the last name.
            return firstName + " " + lastName;
        }
    }
}
