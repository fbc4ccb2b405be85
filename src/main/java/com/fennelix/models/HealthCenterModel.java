/*
 * Health center record, plus static lookups that rebuild a list of centers from the
 * doctor–health-center JSON stored under "doctor_health_center_list". getHealthCenterModelList
 * extracts each entry's center and keeps a non-empty result in the public static
 * healthCenterModels. get picks one center by position from that list.
 * getDoctorHCIdFromHealthCenterModel always parses storage afresh to map a center id back to the
 * doctor–health-center id.
 */
package com.fennelix.models;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.service.ClinicRequestService;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HealthCenterModel implements Serializable {
    private static LogFactory.Log log = LogFactory.getLog (HealthCenterModel.class);
    public static List<HealthCenterModel> healthCenterModels = null;

    /**
     * Fields without a modifier are package-private, so DoctorHealthCenterModel can fill them when
     * saving.
     */
    String addressLine1;

    String addressLine2;

    String city;

    String country;

    String healthCenterColor;

    public String id;

    String latitude;

    String logo;

    String longitude;

    public String mobileNumber;

    public String name;

    String speciality;

    String state;

    String zipCode;

    public HealthCenterModel() {
    }

    public String getHealthCenterColor() {
        return healthCenterColor;
    }

    public String getAddress() {
        // Falls back to addressLine2 when addressLine1 is null or empty, without checking
        // addressLine2.
        return !TextUtils.isEmpty (addressLine1) ? addressLine1 : addressLine2;
    }

    /**
     * The returned list follows the stored order. When the stored list exists but holds no
     * entries, an empty list is returned and nothing is cached. When nothing is stored,
     * loadClinicList is called and this call still returns null, so callers must handle null.
     * Exceptions are logged and give null.
     */
    public static List<HealthCenterModel> getHealthCenterModelList() {
        try {
            if (healthCenterModels != null && !healthCenterModels.isEmpty ()) {
                return healthCenterModels;
            }
            Gson gson = new Gson ();
            // This local hides the static field of the same name, which is why the assignment
            // below names the class.
            List<HealthCenterModel> healthCenterModels = new ArrayList<> ();
            String jsonString = App.get().getDefaultAppSharedPreferences().getString("doctor_health_center_list", "");
            log.verbose("DoctorHealthCenterModel getDoctorHealthCenterList " + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                Type listOfMyData = new TypeToken<List<DoctorHealthCenterModel>> () {
                }.getType();
                List<DoctorHealthCenterModel> doctorHealthCenters = gson.fromJson (jsonString, listOfMyData);
                if (doctorHealthCenters != null && !doctorHealthCenters.isEmpty ()) {
                    for (int j = 0; j < doctorHealthCenters.size (); j++) {
                        healthCenterModels.add (doctorHealthCenters.get (j).healthCenterModel);
                    }
                    HealthCenterModel.healthCenterModels =  healthCenterModels;
                }
                return healthCenterModels;
            } else {
                ClinicRequestService.get ().loadClinicList (null, true);
            }
            return null;
        } catch (Exception e) {
            log.error("getDoctorHealthCenterList exception " + e);
        }
        return null;
    }

    /**
     * Returns the element at position only within bounds; for three centers, position 2 gives the
     * last one and position 3 gives null.
     */
    public static HealthCenterModel get(int position) {
        List<HealthCenterModel> healthCenterModels = HealthCenterModel.healthCenterModels != null && !HealthCenterModel.healthCenterModels.isEmpty () ? HealthCenterModel.healthCenterModels : getHealthCenterModelList ();
        if (healthCenterModels != null && !healthCenterModels.isEmpty ()) {
            for (int i = 0; i < healthCenterModels.size (); i++) {
                if (i == position) {
                    return healthCenterModels.get (i);
                }
            }
        }
        return null;
    }

    public static String getDoctorHCIdFromHealthCenterModel(String hcId) {
        Gson gson = new Gson ();
        String jsonString = App.get().getDefaultAppSharedPreferences().getString("doctor_health_center_list", "");
        log.verbose("DoctorHealthCenterModel getDoctorHCIdFromHealthCenterModel " + jsonString);
        if (!TextUtils.isEmpty(jsonString)) {
            Type listOfMyData = new TypeToken<List<DoctorHealthCenterModel>> () {}.getType();
            List<DoctorHealthCenterModel> doctorHealthCenters = gson.fromJson (jsonString, listOfMyData);
            if (doctorHealthCenters != null && !doctorHealthCenters.isEmpty ()) {
                for (int i = 0; i < doctorHealthCenters.size (); i++) {
                    DoctorHealthCenterModel doctorHealthCenterModel = doctorHealthCenters.get (i);
                    // The match ignores case, so "ab12" finds a center stored as "AB12", and the
                    // first match wins.
                    if (doctorHealthCenterModel.healthCenterModel.id.equalsIgnoreCase (hcId)) {
                        return doctorHealthCenterModel.getDoctorHealthCenterId ();
                    }
                }
            }
        }
        return null;
    }
}
