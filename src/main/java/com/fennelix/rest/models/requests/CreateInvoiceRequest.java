/*
 * Describes an invoice to create: chosen products, patient and doctor details, totals, payment
 * details and whether to email the patient, each written by Gson under its annotated key. Callers
 * set fields through the setters or, for discount and tax, directly, since those two have no
 * setter. Money amounts are mostly Strings and go out as JSON strings, while discount and tax are
 * ints and extraDiscountAmount is a double, so the wire types differ between related fields.
 */
package com.fennelix.rest.models.requests;

import com.google.gson.annotations.SerializedName;
import com.fennelix.models.SelectedProductModel;

import java.util.List;

/**
 * Wrapper class for Request Models for Billing
 *
 *
 */

public class CreateInvoiceRequest {

    /**
     * Filled by setProductModelList; with a default Gson a null list drops the "products" key
     * rather than sending an empty array.
     */
    @SerializedName("products")
    public List<SelectedProductModel> products;

    @SerializedName("patientName")
    public String patientName;

    @SerializedName("invoiceDate")
    public String invoiceDate;

    @SerializedName("subTotal")
    public String subTotal;

    /**
     * This and tax are ints, so unlike the String amounts they are always written, as 0 when never
     * assigned.
     */
    @SerializedName("discount")
    public int discount;

    @SerializedName("tax")
    public int tax;

    @SerializedName("taxAmount")
    public String taxAmount;

    @SerializedName("discountAmount")
    public String discountAmount;

    @SerializedName("totalAmount")
    public String totalAmount;

    @SerializedName("amountPaid")
    public String amountPaid;

    @SerializedName("payType")
    public String payType;

    @SerializedName("paymentMode")
    public String paymentMode;

    @SerializedName("cardNumber")
    public String cardNumber;

    @SerializedName("cardName")
    public String cardName;

    @SerializedName("docHcId")
    public String docHcId;

    /**
     * extraDiscount is text while extraDiscountAmount below is a double, so the pair are sent with
     * different JSON types.
     */
    @SerializedName("extraDiscount")
    public String extraDiscount;

    @SerializedName("extraDiscountAmount")
    public double extraDiscountAmount;

    @SerializedName("associateDocId")
    public String associateDocId;

    @SerializedName("doctorName")
    public String doctorName;

    /**
     * A separate "name" key is sent besides patientName, firstName, lastName and doctorName; each
     * is set on its own and none is derived from another.
     */
    @SerializedName("name")
    public String name;

    @SerializedName("patientEmail")
    public String patientEmail;

    /**
     * A primitive boolean, so the "sendEmail" key is always present and is false unless
     * setSendEmail(true) is called.
     */
    @SerializedName("sendEmail")
    public boolean sendEmail;

    @SerializedName("slug")
    public String slug;

    @SerializedName("remarks")
    public String remarks;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("patId")
    public String patId;

    @SerializedName("patientMobileNumber")
    public String patientMobileNumber;

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * The only getter on the class; all other reads go through the public fields.
     */
    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public void setExtraDiscount(String extraDiscount) {
        this.extraDiscount = extraDiscount;
    }

    public void setAssociateDocId(String associateDocId) {
        this.associateDocId = associateDocId;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPatientEmail(String patientEmail) {
        this.patientEmail = patientEmail;
    }

    public void setPatId(String patId) {
        this.patId = patId;
    }

    public void setPatientMobileNumber(String patientMobileNumber) {
        this.patientMobileNumber = patientMobileNumber;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setExtraDiscountAmount(double extraDiscountAmount) {
        this.extraDiscountAmount = extraDiscountAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setAmountPaid(String amountPaid) {
        this.amountPaid = amountPaid;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * up when the request is serialized.
     */
    public void setProductModelList(List<SelectedProductModel> products) {
        this.products = products;
    }

    public void setDocHcId(String docHcId) {
        this.docHcId = docHcId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

}
