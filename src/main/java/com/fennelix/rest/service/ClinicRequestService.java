/*
 * Provides one shared service that loads the clinic list and the doctor list, each reported
 * through CallbackInterface. Each load first reads a cached string from the app's default shared
 * preferences. If the caller asks to reload, or that string is null or empty, it enqueues an API
 * call carrying getToken(); otherwise it answers at once from the cached string. Network results
 * are passed to DoctorHealthCenterModel or DoctorsListModel and then read back from that model as
 * the list handed to the callback. Network results arrive later in Retrofit callbacks, after the
 * load method has already returned.
 */
package com.fennelix.rest.service;

import android.text.TextUtils;

import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DoctorHealthCenterModel;
import com.fennelix.models.DoctorsListModel;
import com.fennelix.rest.models.responses.ClinicListResponseView;
import com.fennelix.rest.models.responses.DoctorListResponseView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClinicRequestService extends BaseRequestService {

    LogFactory.Log log = LogFactory.getLog(ClinicRequestService.class);
    /**
     * Single instance, created by get() on its first call and returned on every later call; the
     * private constructor stops other classes from making more.
     */
    private static ClinicRequestService clinicRequestService;

    private ClinicRequestService() {
    }

    public static ClinicRequestService get() {
        if (clinicRequestService == null) {
            clinicRequestService = new ClinicRequestService();
        }
        return clinicRequestService;
    }

    /**
     * reloadData true forces a network fetch even when a cached list exists; false uses the cache
     * whenever it is non-empty. A null callback is allowed on the status-check, success and
     * transport-failure paths.
     */
    public void loadClinicList(CallbackInterface callback,boolean reloadData) {

        // getString returns the given empty default when the key is absent, so on a first run this
        // method takes the network path.
        String savedHealthCenter = App.get().getDefaultAppSharedPreferences().getString("doctor_health_center_list","");
        if (reloadData || TextUtils.isEmpty(savedHealthCenter))
        {
            log.verbose("loadClinicList");
            getBaseApi()
                    .clinicRequest(getToken())
                    .enqueue(new Callback<ClinicListResponseView>() {
                        @Override
                        public void onResponse(Call<ClinicListResponseView> call, Response<ClinicListResponseView> res) {
                            if (res.isSuccessful()) {
                                log.verbose("res.isSuccessful(): " + res.isSuccessful());
                                ClinicListResponseView response = res.body();
                                // A 2xx alone is not success: the body's status must equal the
                                // lowercase word success exactly, so a null or empty status, or
                                // one such as Success, sends the body's message to onFailure.
                                if (TextUtils.isEmpty(response.status) || !response.status.equals("success")) {
                                    if(callback!=null)
                                    callback.onFailure(response.message);
                                } else {
                                    log.verbose("response Successful");
                                    // The response is handed to the model first, and then the list
                                    // is read back with an empty-string argument; the cached path
                                    // passes the saved string instead.
                                    DoctorHealthCenterModel.saveHealthCenters(response);
                                    if(callback!=null)
                                    callback.onSuccess(DoctorHealthCenterModel.getDoctorHealthCenterList(""));
                                }
                            } else {
                                // A non-2xx reports the raw error body text; if reading that body
                                // throws, the exception is only printed and the callback is not
                                // called.
                                try {
                                    String errorMessage = res.errorBody().string();
                                    callback.onFailure(errorMessage);
                                    log.verbose("loadClinicList isSuccessful Error: " + errorMessage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        @Override
                        public void onFailure(Call<ClinicListResponseView> call, Throwable t) {
                            String errorMessage = t.toString();
                            log.verbose("loadClinicList onFailure: " + errorMessage);
                            if(callback!=null)
                            callback.onFailure(errorMessage);
                        }
                    });
        }
        else {
            // Cache hit: the callback runs synchronously, before loadClinicList returns, and no
            // network call is made.
            if(callback!=null)
                callback.onSuccess(DoctorHealthCenterModel.getDoctorHealthCenterList(savedHealthCenter));
        }

    }
    /**
     * Follows the same cache-or-fetch rule as loadClinicList, using the doctor_list key. The body
     * maps straight to a List of DoctorListResponseView, and no status check is made on it.
     */
    public void loadDoctorList(CallbackInterface callback,boolean reloadData) {

        log.verbose("loadDoctorList");
        String savedDoctors = App.get().getDefaultAppSharedPreferences().getString("doctor_list","");

        if(reloadData||TextUtils.isEmpty(savedDoctors)) {
            Call<List<DoctorListResponseView>> call = getBaseApi().fetchDoctorRequest(getToken());
            log.verbose("DoctorListResponseView call " + call);
            call.enqueue(new Callback<List<DoctorListResponseView>>() {
                @Override
                public void onResponse(Call<List<DoctorListResponseView>> call, Response<List<DoctorListResponseView>> res) {

                    if (res.isSuccessful()) {
                        log.verbose("res.isSuccessful(): " + res.isSuccessful());
                        List<DoctorListResponseView> response = res.body();
                        // A null or empty list on a 2xx is not saved, and passes on as an empty
                        // list.
                        if(response!=null && !response.isEmpty()) {
                            log.verbose("response Successful");
                            // After the list is handed to the model, the callback gets the model's
                            // list read with two null arguments, not the raw response views.
                            DoctorsListModel.saveDoctorsList(response);
                            if (callback != null)
                                callback.onSuccess(DoctorsListModel.getDoctorsList(null, null));
                        } else if (callback != null) {
                            callback.onSuccess(new ArrayList<DoctorsListModel>());
                        }

                    } else {
                        // As in loadClinicList, an error body that cannot be read leaves the
                        // callback uncalled.
                        try {
                            String errorMessage = res.errorBody().string();
                            callback.onFailure(errorMessage);
                            log.verbose("loadClinicList isSuccessful Error: " + errorMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<DoctorListResponseView>> call, Throwable t) {
                    String errorMessage = t.toString();
                    log.verbose("loadClinicList onFailure: " + errorMessage);
                    if (callback != null)
                        callback.onFailure(errorMessage);
                }
            });
        }
        else
        {
            // Cache hit: the saved string goes in as the first argument and the second stays null;
            // the callback runs before this method returns.
            if(callback!=null)
                callback.onSuccess(DoctorsListModel.getDoctorsList(savedDoctors,null));

        }
    }
}
