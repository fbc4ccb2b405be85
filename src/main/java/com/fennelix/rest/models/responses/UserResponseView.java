/*
 * Gson maps a user record, for example "first_name" into firstName, and the nested "profile"
 * object into a ProfileResponseView. Implementing Serializable lets the object be written with
 * Java serialization.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserResponseView implements Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("username")
    public String userName;

    @SerializedName("email")
    public String email;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("group")
    public String group;

    @SerializedName("last_login")
    public String lastLogin;

    @SerializedName("profile")
    public ProfileResponseView profileResponseView;
}
