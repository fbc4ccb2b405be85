/*
 * Gson maps the reply's "data" object, whose one field holds the returned profile picture value.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

public class UpdateProfilePicResponse extends BaseResponse {

    @SerializedName("data")
    public Data data;

    public class Data {
        @SerializedName("profilePic")
        public String profilePic;
    }

}
