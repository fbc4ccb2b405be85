/*
 * Holds one invoice product line for Gson and for Java serialization, with no logic of its own:
 * each field is a plain value filled through its setter and written out under its annotated key.
 * Prices, quantities, discounts, taxes and totals are kept as strings, so nothing here parses or
 * checks them. discountInPrice, taxInPrice and total are stored rather than worked out, so whoever
 * changes mrp, quantity, discount or tax must set those too. Several fields have only a setter and
 * are read back only through serialization.
 */
package com.fennelix.models;

import com.google.gson.annotations.SerializedName;
import com.fennelix.rest.models.responses.ProductInventoryResponse;

import java.io.Serializable;
import java.util.List;

/**
 * A product line of an invoice. It is sent as an element of CreateInvoiceRequest.products, under
 * the keys an invoice detail reads back (productId, name, cost, quantity, discount, tax, ...).
 * The strings hold numbers as typed, e.g. mrp "250" and quantity "4".
 */
public class SelectedProductModel implements Serializable {

    /**
     * The Java name differs from the wire key, so renaming the field is harmless, but changing the
     * annotation changes what the server receives.
     */
    @SerializedName("productId")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("docHcId")
    private String docHcId;

    @SerializedName("docId")
    private String docId;

    @SerializedName("criticalQty")
    private String criticalQuantity;

    @SerializedName("type")
    private String type;

    @SerializedName("description")
    private String description;

    /**
     * A primitive, so an unset line is sent as false rather than left out.
     */
    @SerializedName("isActive")
    private boolean isActive;

    @SerializedName("updatedDate")
    private String updatedDate;

    @SerializedName("createdDate")
    private String createdDate;

    /**
     * Written as "cost" on the wire, while the accessors call it mrp.
     */
    @SerializedName("cost")
    private String mrp;

    @SerializedName("quantity")
    private String quantity;

    /**
     * A percentage when isDiscountInPercent, else an amount for the whole line.
     */
    @SerializedName("discount")
    private String discount;

    /**
     * Also a primitive that defaults to false, which by the rule on discount makes an unset line's
     * discount an amount.
     */
    @SerializedName("isDiscountInPercent")
    private boolean isDiscountInPercent;

    @SerializedName("discountAmount")
    private String discountInPrice;

    /**
     * A percentage of the line after discount.
     */
    @SerializedName("tax")
    private String tax;

    @SerializedName("taxAmount")
    private String taxInPrice;

    @SerializedName("total")
    private String total;

    @SerializedName("batchNumber")
    private String batchNumber;

    /**
     * The batch list goes out with the line itself, not only the chosen position.
     */
    @SerializedName("inventory")
    private List<ProductInventoryResponse> inventoryList;

    /**
     * Position of the chosen batch in inventoryList.
     */
    @SerializedName("selectedInventory")
    private int selectedProductInventory;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDocHcId(String docHcId) {
        this.docHcId = docHcId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setCriticalQuantity(String criticalQuantity) {
        this.criticalQuantity = criticalQuantity;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getMrp() {
        return mrp;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public boolean isDiscountInPercent() {
        return isDiscountInPercent;
    }

    public void setDiscountInPercent(boolean discountInPercent) {
        isDiscountInPercent = discountInPercent;
    }

    public void setDiscountInPrice(String discountInPrice) {
        this.discountInPrice = discountInPrice;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setTaxInPrice(String taxInPrice) {
        this.taxInPrice = taxInPrice;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public List<ProductInventoryResponse> getInventoryList() {
        return inventoryList;
    }

    public void setInventoryList(List<ProductInventoryResponse> inventoryList) {
        this.inventoryList = inventoryList;
    }

    /**
     * An int, so it reads 0 until set; with a null or empty inventory list that 0 names no batch,
     * so callers must check the list before indexing it.
     */
    public int getSelectedProductInventory() {
        return selectedProductInventory;
    }

    public void setSelectedProductInventory(int selectedProductInventory) {
        this.selectedProductInventory = selectedProductInventory;
    }
}
