/*
 * Flat record for one doctor entry. It mixes snake_case keys such as owner_id and healthcenter_id
 * with camelCase keys such as docHcId and firstName. Each SerializedName must match the server
 * spelling exactly, or Gson leaves the field null.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

public class DoctorListResponseView {
    @SerializedName("id")
    public String id;
    @SerializedName("owner_id")
    public String ownerId;

    @SerializedName("healthcenter_id")
    public String healthCenterId;

    /**
     * doctor_id and docHcId are separate keys, so both ids are kept rather than one derived from
     * the other.
     */
    @SerializedName("doctor_id")
    public String doctorId;
    @SerializedName("docHcId")
    public String docHcId;

    @SerializedName("moduleName")
    public String moduleName;
    @SerializedName("healthCentreName")
    public String healthCentreName;

    @SerializedName("homeVisits_id")
    public String homeVisitsId;


    @SerializedName("user_id")
    public String userId;
    @SerializedName("profilePic")
    public String profilePic;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("email")
    public String email;
    @SerializedName("mobileNumber")
    public String mobileNumber;
    @SerializedName("alternatePhoneNumber")
    public String alternatePhoneNumber;
    @SerializedName("gender")
    public String gender;
    @SerializedName("dateOfBirth")
    public String dateOfBirth;
    @SerializedName("createdDate")
    public String createdDate;
    @SerializedName("qualification")
    public String qualification;
    @SerializedName("achievement")
    public String achievement;
    @SerializedName("expYear")
    public String expYear;
    /**
     * These flags are typed as String, unlike the boolean isSubscribed in ProfileResponseView.
     * Gson turns a JSON true into the text true.
     */
    @SerializedName("isFenneLixVerified")
    public String isFenneLixVerified;
    @SerializedName("isSubscribed")
    public String isSubscribed;
}
