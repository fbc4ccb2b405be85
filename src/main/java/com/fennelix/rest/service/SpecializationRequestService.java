/*
 * Fetches the list of specializations and saves a doctor's chosen specialization through the
 * shared base API, and reports each result asynchronously to a CallbackInterface. Each request
 * method enqueues a Retrofit call and sorts the outcome into one of four cases. A successful
 * response with a usable body goes to onSuccess, while an empty body, an HTTP error body or a
 * transport failure goes to onFailure as a string. Before a fetched list is passed on, its entries
 * receive sequential local ids starting at 1. Callers share one lazily created instance obtained
 * through get().
 */
package com.fennelix.rest.service;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.DoctorRequest;
import com.fennelix.rest.models.responses.SpecializationResponseView;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpecializationRequestService extends BaseRequestService {

    /**
     * Set on the first get() call and returned by every later one.
     */
    private static SpecializationRequestService specializationRequestService;

    LogFactory.Log log = LogFactory.getLog(SpecializationRequestService.class);

    /**
     * Private so that instances come only from get().
     */
    private SpecializationRequestService() {

    }

    public static SpecializationRequestService get() {
        if (specializationRequestService == null) {
            specializationRequestService = new SpecializationRequestService();
        }
        return specializationRequestService;
    }

    public void fetchSpecializationRequest(final CallbackInterface callbackInterface) {
        log.verbose("fetchSpecializationRequest");
        // The fetch authenticates with the app's API key from string resources, while the save
        // request below uses the session token from getToken().
        getBaseApi().fetchSpecializationListRequest(App.get().getString(R.string.app_api_key)).enqueue(new Callback<SpecializationResponseView>() {
            @Override
            public void onResponse(Call<SpecializationResponseView> call, Response<SpecializationResponseView> response) {
                if (response.isSuccessful()) {
                    log.verbose("fetchSpecializationRequest successful");
                    SpecializationResponseView specializationResponseView = response.body();
                    if (specializationResponseView != null) {
                        // Ids are assigned before onSuccess runs, so the receiver gets the same
                        // list object with its entries already numbered.
                        putCountOnSpecialization(specializationResponseView.getSpecializationList());
                        callbackInterface.onSuccess(specializationResponseView.getSpecializationList());
                    } else {
                        callbackInterface.onFailure("Something went wrong, please try again later");
                    }
                } else {
                    // If reading the error body throws, the stack trace is printed and neither
                    // callback method is called.
                    try {
                        String error = response.errorBody().string();
                        callbackInterface.onFailure(error);
                        log.verbose("fetchSpecializationRequest isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<SpecializationResponseView> call, Throwable t) {
                // Network and conversion errors arrive here, and the caller receives the
                // Throwable's toString(), meaning its class name followed by its message.
                String failureMsg = t.toString();
                log.verbose("fetchSpecializationRequest onFailure: " + failureMsg);
                callbackInterface.onFailure(failureMsg);
            }
        });
    }

    /**
     * Numbers entries 1 to n in list order, so a three-entry list gets ids 1, 2 and 3. A null or
     * empty list is left as it is, and each fetch starts the numbering again at 1.
     */
    private void putCountOnSpecialization(ArrayList<SpecializationResponseView.Specialization> specializationList) {
        if (specializationList != null && !specializationList.isEmpty()) {
            int specializationCount = 0;
            for (SpecializationResponseView.Specialization spec : specializationList) {
                // The pre-increment makes the first id 1 rather than 0.
                spec.setLocalUniqueId(++specializationCount);
            }
        }
    }

    /**
     * Posts the request with the session token. On success the raw ResponseBody is passed to
     * onSuccess unread, so reading it is left to the receiver.
     */
    public void saveSpecializationRequest(final CallbackInterface callbackInterface, DoctorRequest.SaveSpecializationRequest saveSpecializationRequest) {
        log.verbose("SaveSpecializationRequest");
        getBaseApi().saveSpecializationRequest(getToken(), saveSpecializationRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    log.verbose("SaveSpecializationRequest successful");
                    ResponseBody responseBody = response.body();
                    // OkHttp reports -1 when the length is unknown, so only a body declared as
                    // zero length is treated as a failure. A chunked reply of unknown length still
                    // reaches onSuccess.
                    if (responseBody != null && responseBody.contentLength() != 0) {
                        callbackInterface.onSuccess(responseBody);
                    } else {
                        callbackInterface.onFailure("Something went wrong, please try again later");
                    }
                } else {
                    try {
                        String error = response.errorBody().string();
                        callbackInterface.onFailure(error);
                        log.verbose("SaveSpecializationRequest isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String failureMsg = t.toString();
                log.verbose("SaveSpecializationRequest onFailure: " + failureMsg);
                callbackInterface.onFailure(failureMsg);
            }
        });
    }
}
