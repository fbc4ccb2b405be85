/*
 * Describes one pairing of a doctor and a health centre, read by Gson from a docHealthCenters
 * entry, with private fields behind getters. The nested HealthCenter adds two derived views.
 * getAddress picks the first non-empty address line, and getNameAndAddress builds a one-line label
 * from the name, that address and the city. Both classes implement Serializable, so instances can
 * go through Java serialization.
 */
package com.fennelix.rest.models.responses;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoctorHealthCentersResponseView implements Serializable {

    /**
     * The top-level JSON id is exposed as getDoctorHealthCenterId, separate from the id inside
     * healthCenter.
     */
    @SerializedName("id")
    private String doctorHealthCenterId;
    @SerializedName("doctor")
    private DoctorModelResponseView doctorModel;
    @SerializedName("healthCenter")
    private HealthCenter healthCenter;

    @SerializedName("isHomeVisit")
    private boolean isHomeVisit;
    /**
     * Kept as the raw string from the JSON; no parsing happens here.
     */
    @SerializedName("patientSlotTime")
    private String patientSlotTime;
    @SerializedName("isActive")
    private boolean isActive;

    public DoctorModelResponseView getDoctorModel() {
        return doctorModel;
    }

    public HealthCenter getHealthCenter() {
        return healthCenter;
    }

    public String getDoctorHealthCenterId() {
        return doctorHealthCenterId;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isHomeVisit() {
        return isHomeVisit;
    }

    public String getPatientSlotTime() {
        return patientSlotTime;
    }

    public class HealthCenter implements Serializable {
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        @SerializedName("mobileNumber")
        private String mobileNumber;
        @SerializedName("addressLine1")
        private String addressLine1;
        @SerializedName("addressLine2")
        private String addressLine2;
        @SerializedName("city")
        private String city;
        @SerializedName("state")
        private String state;
        @SerializedName("country")
        private String country;
        @SerializedName("zipCode")
        private String zipCode;
        @SerializedName("latitude")
        private String latitude;
        @SerializedName("longitude")
        private String longitude;
        @SerializedName("speciality")
        private String speciality;
        @SerializedName("logo")
        private String logo;
        /**
         * The JSON key appointmentColor is read into healthCenterColor and returned by
         * getHealthCenterColor.
         */
        @SerializedName("appointmentColor")
        private String healthCenterColor;

        /**
         * Builds the text "name ( address - city )" using getAddress. For name Care, an empty
         * addressLine1, addressLine2 Main Rd and city Pune, the result is Care ( Main Rd - Pune ).
         * A null name or city appears as the text null, because string concatenation converts null
         * that way.
         */
        public String getNameAndAddress() {
            return name + " ( " + getAddress() + " - " + city + " )";
        }

        /**
         * TextUtils.isEmpty treats null and zero length alike, so addressLine1 is used only when
         * it has text. Otherwise addressLine2 is returned as is, even when it is also null or
         * empty.
         */
        public String getAddress() {
            return !TextUtils.isEmpty(addressLine1) ? addressLine1 : addressLine2;
        }

        public String getAddressLine1() {
            return addressLine1;
        }

        public String getAddressLine2() {
            return addressLine2;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getId() {
            return id;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLogo() {
            return logo;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getName() {
            return name;
        }

        public String getSpeciality() {
            return speciality;
        }

        public String getState() {
            return state;
        }

        public String getZipCode() {
            return zipCode;
        }

        public String getHealthCenterColor() {
            return healthCenterColor;
        }
    }
}
