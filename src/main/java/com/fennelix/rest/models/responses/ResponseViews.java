/*
 * Groups reply classes as static nested types, so they can be created without an outer
 * ResponseViews instance. FetchDocListResponse lists items with a name, type and path, and
 * FetchRxListResponse lists visits. ResetPasswordResponse, ForgetPasswordResponse and
 * LoginDataResponse only inherit CommonResponse.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseViews {

    public static class FetchDocListResponse {
        @SerializedName("status")
        public String status;
        @SerializedName("message")
        public String message;
        @SerializedName("data")
        public List<Data> dataList;

        public class Data {

            @SerializedName("id")
            public String id;

            @SerializedName("name")
            public String name;

            /**
             * The JSON key type is read into mediaType.
             */
            @SerializedName("type")
            public String mediaType;

            @SerializedName("path")
            public String path;
        }
    }

    public static class FetchRxListResponse {
        @SerializedName("status")
        public String status;
        @SerializedName("message")
        public String message;
        @SerializedName("data")
        public Data data;

        public class Data {
            @SerializedName("visits")
            public List<Visits> visitList;

            public class Visits {
                @SerializedName("id")
                public String id;
                @SerializedName("createdDate")
                public String createdDate;
            }
        }
    }


    /**
     * Empty subclass that carries exactly the status, message and data fields of CommonResponse.
     */
    public static class ResetPasswordResponse extends CommonResponse {

    }

    public static class ForgetPasswordResponse extends CommonResponse {
    }

    public static class LoginDataResponse extends CommonResponse {
    }

    /**
     * Declares status and message itself instead of extending BaseResponse. It reads data as a
     * single DataResponseView object.
     */
    public static class CommonResponse {
        @SerializedName("status")
        public String status;
        @SerializedName("message")
        public String message;
        @SerializedName("data")
        public DataResponseView data;

    }
}
