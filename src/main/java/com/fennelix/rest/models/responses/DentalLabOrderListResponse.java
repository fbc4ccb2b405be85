/*
 * Maps a paged list of dental lab orders. data is an array of orders, each with its patient and a
 * nested Lab object, and page reports the current page, the page count and the total. All fields
 * are public, so callers read them directly once Gson fills them. Absent keys leave objects null,
 * booleans false and ints 0.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DentalLabOrderListResponse extends BaseResponse {
    @SerializedName("data")
    public List<Data> dataList;

    @SerializedName("page")
    public Page page;

    /**
     * One order. teethNumber, images and the dates arrive as single strings, so any splitting or
     * parsing is left to the caller.
     */
    public class Data {
        @SerializedName("id")
        public String id;
        @SerializedName("updatedDate")
        public String updatedDate;
        @SerializedName("createdDate")
        public String createdDate;
        @SerializedName("doctorHealthCenter")
        public String doctorHealthCenter;
        @SerializedName("images")
        public String images;
        @SerializedName("patient")
        public Patient patient;
        @SerializedName("workType")
        public String workType;
        @SerializedName("material")
        public String material;
        @SerializedName("alloyType")
        public String alloyType;
        @SerializedName("shade")
        public String shade;
        @SerializedName("hash")
        public String hash;
        @SerializedName("teethNumber")
        public String teethNumber;
        @SerializedName("deliveryDate")
        public String deliveryDate;
        @SerializedName("comments")
        public String comments;
        /**
         * This order status is separate from the status inherited from BaseResponse at the top
         * level of the reply.
         */
        @SerializedName("status")
        public String status;
        @SerializedName("impressionTrayGiven")
        public boolean impressionTrayGiven;
        /**
         * Nested lab details. This is null when the order has no lab object in the JSON.
         */
        @SerializedName("lab")
        public Lab lab;

        public class Lab {


            @SerializedName("id")
            public String id;
            @SerializedName("createdDate")
            public String createdDate;
            @SerializedName("updatedDate")
            public String updatedDate;
            @SerializedName("name")
            public String name;
            @SerializedName("mobileNumber")
            public String mobileNumber;
            @SerializedName("alternatePhoneNumber")
            public String alternatePhoneNumber;
            @SerializedName("email")
            public String email;
            @SerializedName("addressLine")
            public String addressLine;
            @SerializedName("area")
            public String area;
            @SerializedName("city")
            public String city;
            @SerializedName("state")
            public String state;
            @SerializedName("zipCode")
            public String zipCode;
            @SerializedName("doctorHealthCenter")
            public String doctorHealthCenter;
            @SerializedName("isActive")
            public boolean isActive;
        }


    }

    /**
     * The JSON key page is mapped to currentPage. All three counts default to 0 when the page
     * object lacks them.
     */
    public class Page {
        @SerializedName("page")
        public int currentPage;
        @SerializedName("numOfPages")
        public int numOfPages;
        @SerializedName("total")
        public int total;
    }
}
