/*
 * Groups four body types, each built once through its constructor and then fixed, with no getters
 * or setters, so each exists only to be turned into JSON under the annotated keys.
 */
package com.fennelix.rest.models.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request models for login and the password flows
 */
public class LoginRequest {

    public static class LoginRequestBody {
        @SerializedName("userName")
        private String userName;

        @SerializedName("password")
        private String password;

        /**
         * Both arguments are Strings, so swapping them still compiles; keep userName first.
         */
        public LoginRequestBody(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }
    }

    public static class ForgetPasswordRequestBody {
        @SerializedName("email")
        private String email;

        public ForgetPasswordRequestBody(String email) {
            this.email = email;
        }
    }

    public static class ResetPasswordRequestBody {
        @SerializedName("email")
        private String email;

        @SerializedName("resetCode")
        private String resetCode;

        @SerializedName("password")
        private String password;

        /**
         * Three String parameters in the order email, reset code, new password; a mix-up compiles
         * silently.
         */
        public ResetPasswordRequestBody(String email, String resetCode, String password) {
            this.email = email;
            this.resetCode = resetCode;
            this.password = password;
        }
    }

    public static class ChangePasswordRequestBody {
        @SerializedName("oldPassword")
        private String oldPassword;

        @SerializedName("newPassword")
        private String newPassword;

        /**
         * The old password comes first; both are Strings, so the compiler cannot catch a swap.
         */
        public ChangePasswordRequestBody(String oldPassword, String newPassword) {
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }
    }
}
