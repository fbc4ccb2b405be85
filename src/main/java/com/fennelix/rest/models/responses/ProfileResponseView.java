/*
 * Maps the profile object nested in DataResponseView: names, contact and registration details plus
 * flags and settings. It is Serializable, and every field is public.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileResponseView implements Serializable{
    @SerializedName("id")
    public String id;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("mobileNumber")
    public String mobileNumber;
    @SerializedName("registrationNo")
    public String registrationNo;
    @SerializedName("profilePic")
    public String profilePic;
    /**
     * Here user is a plain string, not a nested object.
     */
    @SerializedName("user")
    public String user;

    @SerializedName("specialization")
    public String specialization;

    @SerializedName("moduleName")
    public String moduleName;

    @SerializedName("isSubscribed")
    public boolean isSubscribed;

    @SerializedName("templateName")
    public String templateName;

    /**
     * Read as an int, so it is 0 when the key is absent.
     */
    @SerializedName("fteStep")
    public int fteStep;

    @SerializedName("extraSettings")
    public String extraSettings;
}
