/*
 * Maps the specializations array into Specialization items, with the label key exposed through
 * getName. getSpecializationList returns null when the array is absent.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SpecializationResponseView extends BaseResponse {
    @SerializedName("specializations")
    private ArrayList<Specialization> specializationList;

    public ArrayList<Specialization> getSpecializationList() {
        return specializationList;
    }

    public class Specialization {
        @SerializedName("label")
        private String name;
        @SerializedName("icon")
        private String icon;
        @SerializedName("services")
        private String services;

        /**
         * Has no SerializedName, so Gson matches only a key spelled localUniqueId. Otherwise the
         * field stays 0 until setLocalUniqueId assigns it.
         */
        private int localUniqueId;

        public void setLocalUniqueId(int localUniqueId) {
            this.localUniqueId = localUniqueId;
        }

        public int getLocalUniqueId() {
            return localUniqueId;
        }

        public String getServices() {
            return services;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
