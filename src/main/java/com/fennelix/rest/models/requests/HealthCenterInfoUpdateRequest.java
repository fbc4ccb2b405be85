/*
 * Collects an update body through setters only; with no getters, its values are read back only
 * when Gson serializes it. Every value is a String, fees, slot time and free visit days included,
 * so numbers travel exactly as typed and nothing here checks them. Fields that are never set stay
 * null.
 */
package com.fennelix.rest.models.requests;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request model for updating a doctor's health center. The keys follow CreateHealthCenterRequestBody,
 * with the doctor/health center id and the images added.
 */
public class HealthCenterInfoUpdateRequest {

    @SerializedName("id")
    private String id;

    @SerializedName("fees")
    private String fees;

    @SerializedName("patientSlotTime")
    private String patientSlotTime;

    @SerializedName("freeVisitDays")
    private String freeVisitDays;

    /**
     * The Java name differs from the "name" key, which is what the server reads.
     */
    @SerializedName("name")
    private String healthCenterName;

    @SerializedName("addressLine1")
    private String addressLine1;

    @SerializedName("addressLine2")
    private String addressLine2;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("speciality")
    private String speciality;

    /**
     * Distinct from Images.type: this one sits at the top level of the body, and that one sits
     * inside each image entry.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("mobileNumber")
    private String mobileNumber;

    @SerializedName("country")
    private String country;

    @SerializedName("zipCode")
    private String zipCode;

    /**
     * Left null, and so not sent, when no image was uploaded.
     */
    @SerializedName("images")
    private List<Images> imagesList;

    public void setId(String id) {
        this.id = id;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public void setPatientSlotTime(String patientSlotTime) {
        this.patientSlotTime = patientSlotTime;
    }

    public void setFreeVisitDays(String freeVisitDays) {
        this.freeVisitDays = freeVisitDays;
    }

    public void setHealthCenterName(String healthCenterName) {
        this.healthCenterName = healthCenterName;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Keeps the caller's list itself, not a copy, so entries added to it before serialization are
     * sent too.
     */
    public void setImagesList(List<Images> imagesList) {
        this.imagesList = imagesList;
    }

    /**
     * One uploaded image as sent in the images array; all three values are fixed by the
     * constructor, and nothing reads them back outside serialization.
     */
    public static class Images {
        @SerializedName("path")
        private String path;

        @SerializedName("type")
        private String type;

        @SerializedName("name")
        private String name;

        public Images(String path, String type, String name) {
            this.path = path;
            this.type = type;
            this.name = name;
        }
    }
}
