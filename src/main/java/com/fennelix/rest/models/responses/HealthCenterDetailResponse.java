/*
 * Maps the detail of one doctor and health centre entry under data. It has the same fields as a
 * DoctorHealthCenters item plus freeVisitDays, and it reuses that class's HealthCenter type for
 * the nested centre.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

public class HealthCenterDetailResponse extends BaseResponse {
    @SerializedName("data")
    public Data data;

    public class Data {
        @SerializedName("id")
        public String id;
        @SerializedName("isHomeVisit")
        public boolean isHomeVisit;
        @SerializedName("isActive")
        public boolean isActive;
        @SerializedName("patientSlotTime")
        public String patientSlotTime;
        @SerializedName("fees")
        public String fees;
        /**
         * Kept as the raw string, with no conversion.
         */
        @SerializedName("freeVisitDays")
        public String freeVisitDays;
        @SerializedName("healthCenter")
        public HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters.HealthCenter healthCenter;
    }
}
