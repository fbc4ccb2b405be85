/*
 * Gson-mapped settings flags. The first two are booleans, while isNegativeInventoryAllowed is an
 * int and so maps from a JSON number.
 */
package com.fennelix.models;

import com.google.gson.annotations.SerializedName;

public class ExtraSettingModel {

    @SerializedName("combinedAssociateDoctorsAppointmentInList")
    public boolean combinedAssociateDoctorsAppointmentInList;

    @SerializedName("isPatientPopOnAppointmentClick")
    public boolean isPatientPopOnAppointmentClick;

    @SerializedName("isNegativeInventoryAllowed")
    public int isNegativeInventoryAllowed;
}
