/*
 * Converts the clinic-list response into doctor–health-center records, stores them as Gson JSON in
 * the default shared preferences under "doctor_health_center_list", and reads them back.
 * saveHealthCenters builds the list, writes it through setList and set, and keeps it in the static
 * doctorHCList so later lookups in the same process skip parsing. getDoctorHealthCenterList serves
 * that in-memory list first and falls back to the stored JSON, and getDoctorHealthCenter searches
 * whatever it returns. HealthCenterModel reads the same preference key, so both classes depend on
 * this JSON shape.
 */
package com.fennelix.models;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.ClinicListResponseView;
import com.fennelix.rest.models.responses.DoctorHealthCentersResponseView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DoctorHealthCenterModel implements Serializable {
    private static LogFactory.Log log = LogFactory.getLog (DoctorHealthCenterModel.class);
    /**
     * Filled only by saveHealthCenters; while it holds any entries, getDoctorHealthCenterList
     * returns it and never rereads storage.
     */
    private static List<DoctorHealthCenterModel> doctorHCList = null;

    private String doctorHealthCenterId;

    /**
     * No getter reads this or isActive, but Gson still writes and reads them with the rest of the
     * record.
     */
    private boolean isHomeVisit;

    private boolean isActive;

    /**
     * Public, and read directly by HealthCenterModel, which pulls each entry's health center out
     * of the stored list.
     */
    public HealthCenterModel healthCenterModel;

    public DoctorHealthCenterModel() {
    }

    public String getDoctorHealthCenterId() {
        return doctorHealthCenterId;
    }

    public HealthCenterModel getHealthCenterModel() {
        return healthCenterModel;
    }

    private static void setList(String key, List<DoctorHealthCenterModel> list) {
        Gson gson = new Gson ();
        set (key, gson.toJson(list));
        log.verbose("setList key " + key + " List " + list);
    }

    public static void set(String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // following read of the same key sees the new value.
        App.get().getDefaultSharedPrefEditor().putString(key, value).apply();
        log.verbose("set key " + key + " value " + value);
    }

    /**
     * The argument is ignored whenever the in-memory list has entries; otherwise a null or empty
     * argument means the stored JSON is parsed instead. The parsed list is not kept in
     * doctorHCList, so each such call parses again. Returns null when nothing is stored, or when
     * parsing throws, after logging the exception.
     */
    public static List<DoctorHealthCenterModel> getDoctorHealthCenterList(String jsonString) {
        try {
            if (doctorHCList != null && !doctorHCList.isEmpty ()) {
                return doctorHCList;
            }
            Gson gson = new Gson ();
            List<DoctorHealthCenterModel> doctorHealthCenters = null;
            if (TextUtils.isEmpty(jsonString)) {
                jsonString = App.get().getDefaultAppSharedPreferences().getString("doctor_health_center_list", "");
            }
            log.verbose("DoctorHealthCenterModel getDoctorHealthCenterList " + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                Type listOfMyData = new TypeToken<List<DoctorHealthCenterModel>> () {
                }.getType();
                doctorHealthCenters = gson.fromJson(jsonString, listOfMyData);
            }
            return doctorHealthCenters;
        } catch (Exception e) {
            log.error("getDoctorHealthCenterList exception " + e);
        }
        return null;
    }

    public static void saveHealthCenters(ClinicListResponseView clinicListResponseView) {
        // With no data the method does nothing, and an empty center list also leaves the stored
        // JSON and doctorHCList as they were, so an empty response never clears earlier records.
        if (clinicListResponseView.getData () != null) {
            List<DoctorHealthCentersResponseView> doctorHealthCentersList = clinicListResponseView.getData ().getDoctorHealthCentersList ();
            if (!doctorHealthCentersList.isEmpty ()) {
                List<DoctorHealthCenterModel> list = new ArrayList<> ();
                for (DoctorHealthCentersResponseView doctorHealthCentersResponseView : doctorHealthCentersList) {
                    DoctorHealthCenterModel doctorHealthCenterModel = new DoctorHealthCenterModel ();

                    String doctorHealthCenterId = doctorHealthCentersResponseView.getDoctorHealthCenterId ();
                    boolean isActive = doctorHealthCentersResponseView.isActive ();
                    boolean isHomeVisit = doctorHealthCentersResponseView.isHomeVisit ();

                    DoctorHealthCentersResponseView.HealthCenter healthCenterView = doctorHealthCentersResponseView.getHealthCenter ();
                    HealthCenterModel healthCenterModel = new HealthCenterModel ();

                    doctorHealthCenterModel.doctorHealthCenterId = doctorHealthCenterId;
                    doctorHealthCenterModel.isActive = isActive;
                    doctorHealthCenterModel.isHomeVisit = isHomeVisit;

                    // Each center is copied field by field into a fresh HealthCenterModel, whose
                    // package-private fields are reachable from this class.
                    healthCenterModel.addressLine1 = healthCenterView.getAddressLine1 ();
                    healthCenterModel.addressLine2 = healthCenterView.getAddressLine2 ();
                    healthCenterModel.city = healthCenterView.getCity ();
                    healthCenterModel.country = healthCenterView.getCountry ();
                    healthCenterModel.healthCenterColor = healthCenterView.getHealthCenterColor ();
                    healthCenterModel.id = healthCenterView.getId ();
                    healthCenterModel.latitude = healthCenterView.getLatitude ();
                    healthCenterModel.logo = healthCenterView.getLogo ();
                    healthCenterModel.longitude = healthCenterView.getLongitude ();
                    healthCenterModel.mobileNumber = healthCenterView.getMobileNumber ();
                    healthCenterModel.name = healthCenterView.getName ();
                    healthCenterModel.speciality = healthCenterView.getSpeciality ();
                    healthCenterModel.state = healthCenterView.getState ();
                    healthCenterModel.zipCode = healthCenterView.getZipCode ();

                    doctorHealthCenterModel.healthCenterModel = healthCenterModel;
                    list.add(doctorHealthCenterModel);
                }
                // Storage is written before the cache is replaced. HealthCenterModel keeps its own
                // list, which this method does not refresh.
                setList("doctor_health_center_list", list);
                doctorHCList = list;
            }
        }
    }

    /**
     * Linear search over the in-memory or stored list that returns the first record whose id
     * equals the argument, or null when there is no list or no match.
     */
    public static DoctorHealthCenterModel getDoctorHealthCenter(String doctorHealthCenterId) {
        log.verbose ("get doctor health center: " + doctorHealthCenterId);
        List<DoctorHealthCenterModel> doctorHealthCenters = getDoctorHealthCenterList (null);
        if (doctorHealthCenters != null) {
            for (DoctorHealthCenterModel doctorHealthCenterModel : doctorHealthCenters) {
                if (doctorHealthCenterModel.doctorHealthCenterId.equals (doctorHealthCenterId)) {
                    return doctorHealthCenterModel;
                }
            }
        }
        return null;
    }
}
