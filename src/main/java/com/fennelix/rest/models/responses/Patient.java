package com.fennelix.rest.models.responses;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A patient as the server sends it, also passed between screens as the "patient" extra. dob is
 * "yyyy-MM-dd'T'HH:mm:ss'Z'" and gender "male" or "female".
 */
public class Patient implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("email")
    private String email;
    /**
     * The mobile number.
     */
    @SerializedName("number")
    private String number;
    @SerializedName("city")
    private String city;
    @SerializedName("dob")
    private String dob;
    @SerializedName("gender")
    private String gender;
    /**
     * A server path, appended to the host prefix to load the picture.
     */
    @SerializedName("profilePic")
    private String profilePic;
    @SerializedName("referBy")
    private String referBy;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Falls back to "firstName lastName" when the server sends no full name.
     */
    public String getFullName() {
        return !TextUtils.isEmpty(fullName) ? fullName : firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getNumber() {
        return number;
    }

    public String getCity() {
        return city;
    }

    public String getDob() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getReferBy() {
        return referBy;
    }

    public void setReferBy(String referBy) {
        this.referBy = referBy;
    }
}
