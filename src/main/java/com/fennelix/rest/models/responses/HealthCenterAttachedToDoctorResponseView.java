/*
 * Maps the health centres attached to a doctor. data.docHealthCenters is an array of
 * DoctorHealthCenters, and each entry holds visit flags, fees and a HealthCenter whose owner is a
 * nested Owner object. HealthCenterDetailResponse reuses the HealthCenter type defined here for
 * its healthCenter field, so a change to its keys or getters affects both replies. getAddress and
 * getName derive display values, while the other getters return the raw fields.
 */
package com.fennelix.rest.models.responses;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HealthCenterAttachedToDoctorResponseView extends BaseResponse {
    @SerializedName("data")
    public Data data;

    public class Data {
        @SerializedName("docHealthCenters")
        public List<DoctorHealthCenters> doctorHealthCenters;

        /**
         * One doctor and centre entry. isHomeVisit and isActive default to false, and the string
         * fields to null, when their keys are absent.
         */
        public class DoctorHealthCenters implements Serializable {
            @SerializedName("id")
            public String id;
            @SerializedName("isHomeVisit")
            public boolean isHomeVisit;
            @SerializedName("isActive")
            public boolean isActive;
            @SerializedName("patientSlotTime")
            public String patientSlotTime;
            /**
             * Fees are kept as the raw JSON string; nothing in this class parses them as a number.
             */
            @SerializedName("fees")
            public String fees;
            @SerializedName("healthCenter")
            public HealthCenter healthCenter;

            public HealthCenter getHealthCenter() {
                return healthCenter;
            }

            public String getFees() {
                return fees;
            }

            public class HealthCenter implements Serializable {
                @SerializedName("id")
                private String id;
                @SerializedName("name")
                private String name;
                @SerializedName("isSubscribed")
                private boolean isSubscribed;
                @SerializedName("logo")
                private String logo;
                @SerializedName("images")
                private String images;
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
                @SerializedName("owner")
                private Owner owner;

                public Owner getOwner() {
                    return owner;
                }

                public String getZipCode() {
                    return zipCode;
                }

                public String getCountry() {
                    return country;
                }

                public String getCity() {
                    return city;
                }

                public String getState() {
                    return state;
                }

                public String getAddressLine1() {
                    return addressLine1;
                }

                public String getAddressLine2() {
                    return addressLine2;
                }

                /**
                 * Returns addressLine1 when it has text, otherwise addressLine2 unchanged, which
                 * may itself be null or empty. TextUtils.isEmpty counts null as empty.
                 */
                public String getAddress(){
                    return !TextUtils.isEmpty(addressLine1)?addressLine1:addressLine2;
                }

                public String getId() {
                    return id;
                }

                public String getImages() {
                    return images;
                }

                public String getLogo() {
                    return logo;
                }

                public boolean isSubscribed() {
                    return isSubscribed;
                }

                public String getMobileNumber() {
                    return mobileNumber;
                }

                /**
                 * Capitalises only the first character and leaves the rest as sent. For example,
                 * city clinic becomes City clinic, and ALPHA stays ALPHA.
                 */
                public String getName() {
                    // Null or empty names are returned unchanged. This also keeps substring(0, 1)
                    // from failing on a string with no characters.
                    if (TextUtils.isEmpty(name)) {
                        return name;
                    }
                    return name.substring(0, 1).toUpperCase() + name.substring(1);
                }

                /**
                 * The centre's owner as sent in the owner object. Its username key is read into
                 * userName.
                 */
                public class Owner implements Serializable {
                    @SerializedName("id")
                    public String id;
                    @SerializedName("email")
                    public String email;
                    @SerializedName("group")
                    public String group;
                    @SerializedName("username")
                    public String userName;
                }
            }
        }
    }
}
