/*
 * Maps one payment record for an invoice. Only paymentMode, totalPaid, comment and createdDate are
 * public, so those are the fields other classes can read directly.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

public class InvoicePayDetailListResponseView extends BaseResponse {

    @SerializedName("id")
    private String id;
    @SerializedName("invoiceId")
    private String invoiceId;
    @SerializedName("amountReceiveBy")
    private String amountReceiveBy;
    @SerializedName("paymentMode")
    public String paymentMode;
    @SerializedName("totalPaid")
    public String totalPaid;
    @SerializedName("comment")
    public String comment;
    @SerializedName("createdDate")
    public String createdDate;
    @SerializedName("updatedDate")
    private String updatedDate;

}
