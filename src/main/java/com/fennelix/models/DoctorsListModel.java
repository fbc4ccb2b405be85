/*
 * Copies doctor response views into doctor records, saves them through setList and set, and offers
 * lookups over the saved list by health center id, by list position and by docHcId. Each lookup
 * first uses the in-memory list kept by saveDoctorsList. Otherwise it parses the stored JSON and
 * does not cache the parsed result. A health center id narrows the list to exact matches; without
 * one, the whole list is returned.
 */
package com.fennelix.models;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.DoctorListResponseView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Doctor record saved as Gson JSON under "doctor_list". cachedDoctorList mirrors the last list
 * saved in this process.
 */
public class DoctorsListModel implements Serializable {

    private static LogFactory.Log log = LogFactory.getLog (DoctorsListModel.class);
    private static List<DoctorsListModel> cachedDoctorList=null;

    /**
     * id and docHcId are public; docHcId is the key that getDoctorUsingDocHcId matches on.
     */
    public String id;
    private String doctorId;
    private String homeVisitsId;
    private String moduleName;
    private String ownerId;
    private String userId;
    private String alternatePhoneNumber;
    private String createdDate;
    private String dateOfBirth;
    private String email;
    private String expYear;
    private String firstName;
    private String gender;
    private String healthCenterId;
    private String healthCentreName;
    private String isFenneLixVerified;
    private String lastName;
    private String mobileNumber;
    private String profilePic;
    private String qualification;
    public String docHcId;

    /**
     * Plain concatenation with one space, so a missing name part shows up as the text null.
     */
    public String getFullName() {
            return firstName + " " + lastName;
    }

    private static void setList(String key, List<DoctorsListModel> list) {
        Gson gson = new Gson();
        set(key, gson.toJson(list));
        log.verbose ("setList key " + key + " List " + list);
    }

    public static void set(String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // following getString sees the new JSON.
        App.get().getDefaultSharedPrefEditor().putString(key, value).apply();
        log.verbose("set key " + key + " value " + value);
    }

    /**
     * A null or empty input is ignored, leaving the stored list and cachedDoctorList unchanged.
     * Otherwise every field is copied one to one from the view, in input order.
     */
    public static void saveDoctorsList(List<DoctorListResponseView> doctorLists) {
        if (doctorLists != null && !doctorLists.isEmpty()) {
            List<DoctorsListModel> list = new ArrayList<DoctorsListModel>();
            for (int i = 0; i < doctorLists.size (); i++) {
                DoctorListResponseView doctorListViewModel = doctorLists.get (i);
                DoctorsListModel doctorsList = new DoctorsListModel();
                doctorsList.alternatePhoneNumber = doctorListViewModel.alternatePhoneNumber;
                doctorsList.createdDate = doctorListViewModel.createdDate;
                doctorsList.dateOfBirth = doctorListViewModel.dateOfBirth;
                doctorsList.doctorId = doctorListViewModel.doctorId;
                doctorsList.email = doctorListViewModel.email;
                doctorsList.expYear = doctorListViewModel.expYear;
                doctorsList.firstName = doctorListViewModel.firstName;
                doctorsList.gender = doctorListViewModel.gender;
                doctorsList.healthCenterId = doctorListViewModel.healthCenterId;
                doctorsList.healthCentreName = doctorListViewModel.healthCentreName;
                doctorsList.homeVisitsId = doctorListViewModel.homeVisitsId;
                doctorsList.id = doctorListViewModel.id;
                doctorsList.isFenneLixVerified = doctorListViewModel.isFenneLixVerified;
                doctorsList.lastName = doctorListViewModel.lastName;
                doctorsList.mobileNumber = doctorListViewModel.mobileNumber;
                doctorsList.moduleName = doctorListViewModel.moduleName;
                doctorsList.ownerId = doctorListViewModel.ownerId;
                doctorsList.profilePic = doctorListViewModel.profilePic;
                doctorsList.qualification = doctorListViewModel.qualification;
                doctorsList.userId = doctorListViewModel.userId;
                doctorsList.docHcId = doctorListViewModel.docHcId;
                list.add(doctorsList);

            }
            setList ("doctor_list", list);
            // Set after the write, so the in-memory list and the stored JSON hold the same
            // records.
            cachedDoctorList = list;
        }
    }

    /**
     * jsonString is used only when the in-memory list is empty, and a null or empty jsonString
     * falls back to the stored "doctor_list" value. Returns null when nothing is stored, when
     * filtering gets a list without records, or when parsing throws, which is logged.
     */
    public static List<DoctorsListModel> getDoctorsList(String jsonString, String healthCenterId) {
        try {
            if (cachedDoctorList != null && !cachedDoctorList.isEmpty ()) {
                return TextUtils.isEmpty (healthCenterId) ? cachedDoctorList : getDoctorListUsingHealthCenterId (cachedDoctorList, healthCenterId);
            }
            Gson gson = new Gson ();
            List<DoctorsListModel> doctorsList = null;
            if (TextUtils.isEmpty(jsonString)) {
                jsonString = App.get ().getDefaultAppSharedPreferences ().getString ("doctor_list", "");
            }
            log.verbose("Doctors list getDoctorsList " + jsonString);
            if (!TextUtils.isEmpty(jsonString)) {
                Type listOfMyData = new TypeToken<List<DoctorsListModel>> () {
                }.getType();
                doctorsList = gson.fromJson(jsonString, listOfMyData);
                return TextUtils.isEmpty (healthCenterId) ? doctorsList : getDoctorListUsingHealthCenterId(doctorsList, healthCenterId);
            }
            return null;
        } catch (Exception e) {
            log.error("getDoctorsList exception " + e);
        }
        return null;
    }

    /**
     * Keeps the input order and matches with equals, so case counts. For records with ids "A", "B"
     * and "A" and the filter "A", the result holds the first and third. An input without records
     * gives null, while a list with no match gives an empty list.
     */
    private static List<DoctorsListModel> getDoctorListUsingHealthCenterId(List<DoctorsListModel> doctorsList, String healthCenterId) {
        if (doctorsList != null && !doctorsList.isEmpty ()) {
            List<DoctorsListModel> specificList = new ArrayList<> ();
            for (int i = 0; i < doctorsList.size (); i++) {
                DoctorsListModel doctorsListModel = doctorsList.get (i);
                if (healthCenterId.equals (doctorsListModel.healthCenterId)) {
                    specificList.add (doctorsListModel);
                }
            }
            return specificList;
        }
        return null;
    }

    /**
     * A null or empty list argument is replaced by the in-memory list or, failing that, the stored
     * one. The loop returns the element at position only when position lies within the list, so
     * with a size of 3, position 3 or -1 gives null.
     */
    public static DoctorsListModel getDoctor(List<DoctorsListModel> doctorsList, int position) {
        if (doctorsList == null || doctorsList.isEmpty ()) {
            doctorsList = DoctorsListModel.cachedDoctorList != null && !DoctorsListModel.cachedDoctorList.isEmpty () ? DoctorsListModel.cachedDoctorList : getDoctorsList (null, null);
        }
        if (doctorsList != null && !doctorsList.isEmpty ()) {
            for (int i = 0; i < doctorsList.size (); i++) {
                if (i == position) {
                    return doctorsList.get (i);
                }
            }
        }
        return null;
    }

    /**
     * Searches the whole unfiltered list and returns the first record whose docHcId equals the
     * argument, or null.
     */
    public static DoctorsListModel getDoctorUsingDocHcId(String docHcId) {

        List<DoctorsListModel> doctorsLists = DoctorsListModel.getDoctorsList (null, null);
        if (doctorsLists != null) {
            for (DoctorsListModel doctorsList : doctorsLists) {
                if (doctorsList.docHcId.equals (docHcId) ) {
                    return doctorsList;
                }
            }
        }
        return null;
    }
}
