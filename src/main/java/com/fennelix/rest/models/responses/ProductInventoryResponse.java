/*
 * Maps one inventory product, mixing numeric fields with strings such as rate and expiryDate. It
 * implements Serializable while BaseResponse does not. Java serialization therefore writes only
 * the fields declared here, and message and status come back unset on read.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductInventoryResponse extends BaseResponse implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("company")
    public String company;
    @SerializedName("type")
    public String type;
    /**
     * The numeric keys are read as int or double. Gson fails on a value it cannot read as a
     * number, and a field stays 0 when its key is absent.
     */
    @SerializedName("quantity")
    public int quantity;
    @SerializedName("batchNumber")
    public String batchNumber;
    @SerializedName("expiryDate")
    public String expiryDate;
    @SerializedName("rate")
    public String rate;
    @SerializedName("packaging")
    public String packaging;
    @SerializedName("unit")
    public String unit;
    @SerializedName("discount")
    public double discount;
    @SerializedName("tax")
    public double tax;
    @SerializedName("mrp")
    public double mrp;
    @SerializedName("criticalQty")
    public int criticalQty;

}
