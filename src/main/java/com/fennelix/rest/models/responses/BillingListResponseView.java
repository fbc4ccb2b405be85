/*
 * Maps a page of invoices. The invoices array becomes Invoices objects, and numOfPages gives the
 * page count, next to the inherited message and status.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BillingListResponseView extends BaseResponse {

    @SerializedName("invoices")
    private List<Invoices> invoicesList;
    /**
     * Defaults to 0 when the reply leaves out the key.
     */
    @SerializedName("numOfPages")
    public int numberOfPages;

    public List<Invoices> getInvoices() {
        return invoicesList;
    }


    /**
     * Each entry keeps its amounts and dates as strings, so a caller must parse them before doing
     * arithmetic.
     */
    public class Invoices implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("docId")
        public String docId;
        @SerializedName("docHcId")
        public String docHcId;
        @SerializedName("patId")
        public String patId;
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
        /**
         * The JSON key is slug, but the value is exposed under the name invoiceNumber.
         */
        @SerializedName("slug")
        public String invoiceNumber;
    }
}
