/*
 * Holds the reply to an accepted payment, read from JSON by Gson. Each field takes the value under
 * its SerializedName key, and message and status are inherited from BaseResponse.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

public class AcceptPaymentResponse extends BaseResponse {
    @SerializedName("id")
    public String id;

    @SerializedName("invoiceId")
    public String invoiceId;

    @SerializedName("amountReceiveBy")
    public String amountReceiveBy;

    @SerializedName("type")
    public String type;

    @SerializedName("paymentMode")
    public String paymentMode;

    @SerializedName("createdDate")
    public String createdDate;

    @SerializedName("updatedDate")
    public String updatedDate;

    /**
     * Stays false when the key is absent, since a primitive boolean cannot hold null.
     */
    @SerializedName("isActive")
    public boolean isActive;
    @SerializedName("cardName")
    public String cardName;
    @SerializedName("cardNumber")
    public String cardNumber;
    @SerializedName("totalPaid")
    public String totalPaid;
}
