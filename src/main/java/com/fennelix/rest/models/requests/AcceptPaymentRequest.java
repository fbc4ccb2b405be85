/*
 * Carries the body of an accept-payment call as public fields that Gson writes under the names in
 * each @SerializedName annotation. Callers fill it through the plain setters, which do no checks
 * or conversion, then hand the object to the serializer. All amounts are Strings, so they go out
 * as JSON strings exactly as the caller formatted them.
 */
package com.fennelix.rest.models.requests;

import com.google.gson.annotations.SerializedName;
import com.fennelix.rest.models.responses.BillingListResponseView;

/**
 * A class representing the Accept Payment request
 */
public class AcceptPaymentRequest {

    @SerializedName("invoice")
    public BillingListResponseView.Invoices invoices;

    @SerializedName("invoiceId")
    public String invoiceId;

    @SerializedName("patientName")
    public String patientName;


    /**
     * Kept as text, so a value such as "150.00" is sent exactly as given; no parsing or rounding
     * happens here.
     */
    @SerializedName("amountPaid")
    public String amountPaid;

    @SerializedName("totalAmount")
    public String totalAmount;

    @SerializedName("totalPaid")
    public String totalPaid;

    @SerializedName("payType")
    public String payType;

    @SerializedName("cardNumber")
    public String cardNumber;

    @SerializedName("cardName")
    public String cardName;

    @SerializedName("dueAmount")
    public String dueAmount;

    @SerializedName("title")
    public String title;

    @SerializedName("paymentMode")
    public String paymentMode;

    @SerializedName("comment")
    public String comment;

    public void setInvoice(BillingListResponseView.Invoices invoice) {
        this.invoices = invoice;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setAmountPaid(String amountPaid) {
        this.amountPaid = amountPaid;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalPaid(String totalPaid) {
        this.totalPaid = totalPaid;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }


}
