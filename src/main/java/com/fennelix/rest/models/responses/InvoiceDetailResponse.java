/*
 * Maps one full invoice at the top level of the reply, next to the inherited message and status:
 * totals, tax and discount figures, the patient and a list of product lines. Every amount is a
 * String, including each line's cost, quantity and tax, so any arithmetic needs parsing by the
 * caller. The nested Patient class is separate from the package-level Patient type, and inside
 * this file the name Patient refers to the nested one.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InvoiceDetailResponse extends BaseResponse{

    @SerializedName("id")
    public String id;
    @SerializedName("patId")
    public String patId;
    @SerializedName("docHcId")
    public String docHcId;
    @SerializedName("associateDocId")
    public String associateDocId;
    @SerializedName("name")
    public String name;
    @SerializedName("patientName")
    public String patientName;
    @SerializedName("invoiceDate")
    public String invoiceDate;
    @SerializedName("totalAmount")
    public String totalAmount;
    @SerializedName("amountPaid")
    public String amountPaid;
    @SerializedName("paymentMode")
    public String paymentMode;
    @SerializedName("tax")
    public String tax;
    @SerializedName("discountAmount")
    public String discountAmount;
    @SerializedName("extraDiscount")
    public String extraDiscount;
    @SerializedName("extraDiscountAmount")
    public String extraDiscountAmount;
    /**
     * Typed with the nested InvoiceDetailResponse.Patient, not the package-level Patient, so it
     * carries only the keys listed below.
     */
    @SerializedName("patient")
    public Patient patient;
    @SerializedName("products")
    public List<Products> products;

    public class Patient {
        @SerializedName("id")
        public String id;
        @SerializedName("firstName")
        public String firstName;
        @SerializedName("lastName")
        public String lastName;
        @SerializedName("dateOfBirth")
        public String dateOfBirth;
        @SerializedName("gender")
        public String gender;
        @SerializedName("email")
        public String email;
        @SerializedName("mobileNumber")
        public String mobileNumber;
        @SerializedName("relation")
        public String relation;
        /**
         * Read as one string. A JSON array or object under this key makes Gson fail instead of
         * filling the field.
         */
        @SerializedName("doctors")
        public String doctors;
    }

    /**
     * One invoice line. It keeps discount and tax next to discountAmount and taxAmount, all as
     * strings as sent.
     */
    public class Products {
        @SerializedName("productId")
        public String productId;
        @SerializedName("name")
        public String name;
        @SerializedName("docHcId")
        public String docHcId;
        @SerializedName("description")
        public String description;
        @SerializedName("cost")
        public String cost;
        @SerializedName("quantity")
        public String quantity;
        @SerializedName("discount")
        public String discount;
        @SerializedName("discountAmount")
        public String discountAmount;
        @SerializedName("tax")
        public String tax;
        @SerializedName("taxAmount")
        public String taxAmount;
        @SerializedName("batchNumber")
        public String batchNumber;


    }
}
