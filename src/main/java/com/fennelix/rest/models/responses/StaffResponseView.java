/*
 * Gson builds a staff record from JSON by copying each key into the public field named in its
 * annotation, so a Java name may differ from its key, as staffToken does from "token". The nested
 * "user" object fills the inner User type.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

public class StaffResponseView {

    @SerializedName("token")
    public String                       staffToken;

    @SerializedName("firstName")
    public String                       firstName;

    @SerializedName("lastName")
    public String                       lastName;

    @SerializedName("permissions")
    public String                       permissions;

    @SerializedName("mobileNumber")
    public String                       mobileNumber;

    @SerializedName("isActive")
    public boolean                      isActive;

    @SerializedName("user")
    public User                         user;

    public class User {

        @SerializedName("id")
        public int                      id;

        @SerializedName("username")
        public String                   userName;

        @SerializedName("email")
        public String                   email;

        @SerializedName("group")
        public String                   group;

        /**
         * Login and join times stay as the raw strings the server sends; nothing here parses them.
         */
        @SerializedName("last_login")
        public String                   lastLogin;

        @SerializedName("date_joined")
        public String                   dateJoined;

    }

}
