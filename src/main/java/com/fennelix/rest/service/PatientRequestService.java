/*
 * Wraps the patient endpoints of the REST API behind one shared service object. Each request
 * method builds a Retrofit call from getBaseApi() with getToken() and enqueues it. It then reports
 * back through the caller's CallbackInterface: onSuccess gets a parsed model, a JSON object or raw
 * text, and onFailure gets a server message, the HTTP error body text or the Throwable's
 * toString(). Responses come in three shapes: typed models checked by their status field, raw
 * bodies parsed with JSONObject, and patient lists that two AsyncTask subclasses unwrap from their
 * wrapper objects before onSuccess is called.
 */
package com.fennelix.rest.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.PatientRequest;
import com.fennelix.rest.models.responses.AppointmentsResponse;
import com.fennelix.rest.models.responses.CreateNewPatientResponse;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.rest.models.responses.PatientFilterResponse;
import com.fennelix.rest.models.responses.PatientsResponse;
import com.fennelix.rest.models.responses.ResponseViews;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PatientRequestService extends BaseRequestService {

    /**
     * The single shared instance, created by get() on its first call and null until then.
     */
    private static PatientRequestService patientRequestService;
    /**
     * Logger keyed by the runtime class. Each request method logs its own name and its outcome at
     * verbose level through it.
     */
    LogFactory.Log log = LogFactory.getLog(this.getClass());

    /**
     * Private so that instances come only from get().
     */
    private PatientRequestService() {}

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static PatientRequestService get() {
        if (patientRequestService == null) {
            patientRequestService = new PatientRequestService();
        }
        return patientRequestService;
    }

    /**
     * Posts the new patient body. When the server reports status "success", only the Patient
     * nested in the response data reaches onSuccess. Any other status sends the response's message
     * to onFailure.
     */
    public void createPatientRequest(final CallbackInterface callback, PatientRequest.CreateNewPatientRequestBody body) {
        log.verbose("createPatientRequest");
        // enqueue runs the call asynchronously, so this method returns at once and the outcome
        // arrives only through the callback.
        getBaseApi().createNewPatientRequest(getToken(), body).enqueue(new Callback<CreateNewPatientResponse>() {
            @Override
            public void onResponse(Call<CreateNewPatientResponse> call, Response<CreateNewPatientResponse> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    CreateNewPatientResponse responseBody = res.body();

                    // TextUtils.isEmpty is true for null, so a response with no status goes to
                    // onFailure instead of calling equals on null. The match here is
                    // case-sensitive, unlike the ignore-case checks in the Rx, document and
                    // appointment methods.
                    if (!TextUtils.isEmpty(responseBody.status) && responseBody.status.equals("success")) {
                        log.verbose("response Successful");
                        Patient patient = responseBody.getData().getPatient();
                        callback.onSuccess(patient);
                    }
                    else
                        callback.onFailure(responseBody.message);
                } else {
                    // An HTTP error status lands here, and the error body's text becomes the
                    // failure message. If reading that body throws, only the stack trace is
                    // printed and neither callback method is called.
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                        log.verbose("createPatientRequest isSuccessful Error: " + errorString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<CreateNewPatientResponse> call, Throwable t) {
                // Retrofit calls onFailure for transport problems such as no connection or a
                // timeout, and for errors while handling the response. toString() gives the
                // exception class name plus its message.
                String errorString = t.toString();
                log.verbose("createPatientRequest onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * page and limit are forwarded unchanged as paging parameters. A body without data
     * reports the server message. Otherwise the list is unwrapped in FetchPatientListAsyncTask.
     */
    public void fetchPatientListRequest(final CallbackInterface callback, int page, int limit) {
        log.verbose("fetchPatientListRequest");
        getBaseApi().fetchPatientListRequest(getToken(), page, limit).enqueue(new Callback<PatientsResponse>() {
            @Override
            public void onResponse(Call<PatientsResponse> call, Response<PatientsResponse> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    PatientsResponse responseBody = res.body();
                    // Only a null data object counts as failure at this point. A null or empty
                    // list inside it still goes to the task, which turns that into the fixed
                    // "Unable to fetch patient list" failure.
                    if (responseBody.getData() != null) {
                        List<PatientsResponse.Data.PatientParent> patientParentList = responseBody.getData().getPatientParentList();
                        // Unwrapping runs in doInBackground off the main thread, and the callback
                        // fires from onPostExecute on the main thread.
                        new FetchPatientListAsyncTask(callback, patientParentList).execute();
                    }
                    else
                        callback.onFailure(responseBody.message);
                } else {
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                        log.verbose("fetchPatientListRequest isSuccessful Error: " + errorString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<PatientsResponse> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("fetchPatientListRequest onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * fetch patient list filtered by the given pattern
     */
    public void fetchPatientListByNameKey(final CallbackInterface callback, String pattern) {
        log.verbose("fetchPatientListByNameKey");
        // The pattern is sent as given, with no trimming or minimum length applied here.
        getBaseApi().fetchPatientFilteredList(getToken(), pattern).enqueue(new Callback<PatientFilterResponse>() {
            @Override
            public void onResponse(Call<PatientFilterResponse> call, Response<PatientFilterResponse> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    PatientFilterResponse responseBody = res.body();
                    // Unlike the paged fetch, there is no status or data check here. Whatever list
                    // arrives, including null, goes straight to the by-key task.
                    List<PatientFilterResponse.Data> dataList = responseBody.getDataList();
                    new FetchPatientListByKeyAsyncTask(callback, dataList).execute();
                } else {
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                        log.verbose("fetchPatientListByNameKey isSuccessful Error: " + errorString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<PatientFilterResponse> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("fetchPatientListByNameKey onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * Looks up one patient by phone number and delivers the raw JSON text to onSuccess, not a
     * parsed model.
     */
    public void fetchPatientDetailUsingNumber(final CallbackInterface callback, String phoneNumber) {
        log.verbose("fetchPatientDetailUsingNumber");
        getBaseApi().fetchPatientDetailRequestUsingNumber(getToken(), phoneNumber).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    ResponseBody responseBody = res.body();

                    // OkHttp reports -1 when the length is unknown, so a chunked response still
                    // proceeds. Only a declared length of 0 skips parsing, and in that case
                    // neither callback method is called.
                    if (responseBody.contentLength() != 0) {
                        try {
                            String response = responseBody.string();
                            // Parsing only validates the body. A malformed or non-object body
                            // throws, and the catch below sends its toString() to onFailure. No
                            // status field is checked, so any non-empty object counts as success,
                            // while an empty object reaches neither callback method.
                            JSONObject responseObj = new JSONObject(response);
                            if (responseObj.length() != 0) {
                                callback.onSuccess(response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure(e.toString());
                        }
                    }
                } else {
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                        log.verbose("fetchPatientDetailUsingNumber isSuccessful Error: " + errorString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("fetchPatientDetailUsingNumber onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * Sends the update body and, unlike the detail lookup, checks the JSON status field. onSuccess
     * receives the raw response text.
     */
    public void UpdatePatientDetailRequest(final CallbackInterface callback, PatientRequest.UpdatePatientDetailRequestBody body) {
        log.verbose("UpdatePatientDetailRequest");
        getBaseApi().updatePatientDetailRequest(getToken(), body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    ResponseBody responseBody = res.body();

                    if (responseBody.contentLength() != 0) {
                        try {
                            String response = responseBody.string();
                            JSONObject responseObj = new JSONObject(response);
                            if (responseObj.length() != 0) {
                                // optString never returns null. A missing status therefore just
                                // fails the comparison and goes to onFailure with the message
                                // field, which is read the same way without throwing.
                                if (responseObj.optString("status").equals("success")) {
                                    callback.onSuccess(response);
                                }
                                else {
                                    callback.onFailure(responseObj.optString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure(e.toString());
                        }
                    }
                } else {
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                        log.verbose("UpdatePatientDetailRequest isSuccessful Error: " + errorString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("UpdatePatientDetailRequest onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * Same status-checked flow as the update call, but onSuccess receives the parsed JSONObject,
     * so callers can read its fields without parsing again.
     */
    public void fetchLastVisitDateAndDueAmountOfPatient(final CallbackInterface callback, long patientId) {
        log.verbose("fetchLastVisitDateAndDueAmountOfPatient");
        getBaseApi().getLastVisitDatePatientRequest(getToken(), patientId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    ResponseBody responseBody = res.body();

                    if (responseBody.contentLength() != 0) {
                        try {
                            String response = responseBody.string();
                            JSONObject responseObj = new JSONObject(response);
                            if (responseObj.length() != 0) {
                                if (responseObj.optString("status").equals("success")) {
                                    callback.onSuccess(responseObj);
                                }
                                else {
                                    callback.onFailure(responseObj.optString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure(e.toString());
                        }
                    }
                } else {
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                        log.verbose("fetchLastVisitDateAndDueAmountOfPatient isSuccessful Error: " + errorString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("fetchLastVisitDateAndDueAmountOfPatient onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * clinicList is forwarded unchanged. On success only the response's data field reaches the
     * callback.
     */
    public void fetchRxListFromServer(final CallbackInterface callback, final long patientId, String clinicList) {
        log.verbose("fetchRxListFromServer");
        // patientId and clinicList go out with the token exactly as given.
        getBaseApi().fetchRxListRequest(getToken(), patientId, clinicList).enqueue(new Callback<ResponseViews.FetchRxListResponse>() {
            @Override
            public void onResponse(Call<ResponseViews.FetchRxListResponse> call, Response<ResponseViews.FetchRxListResponse> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    ResponseViews.FetchRxListResponse responseBody = res.body();
                    // The comparison ignores case, so "Success" or "SUCCESS" also pass.
                    if (responseBody.status.equalsIgnoreCase("success")) {
                        callback.onSuccess(responseBody.data);
                    }
                    else
                        callback.onFailure(responseBody.message);
                } else {
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                        log.verbose("fetchRxListFromServer isSuccessful Error: " + errorString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseViews.FetchRxListResponse> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("fetchRxListFromServer onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * Fetches the patient's document list. On a case-insensitive "success" status, only dataList
     * is passed on; otherwise the server message goes to onFailure.
     */
    public void fetchDocListFromServer(final CallbackInterface callback, final long patientId) {
        log.verbose("fetchDocListFromServer");
        getBaseApi().fetchDocListRequest(getToken(), patientId).enqueue(new Callback<ResponseViews.FetchDocListResponse>() {
            @Override
            public void onResponse(Call<ResponseViews.FetchDocListResponse> call, Response<ResponseViews.FetchDocListResponse> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    ResponseViews.FetchDocListResponse responseBody = res.body();

                    if (responseBody.status.equalsIgnoreCase("success")) {
                        callback.onSuccess(responseBody.dataList);
                    }
                    else
                        callback.onFailure(responseBody.message);
                } else {
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                        log.verbose("fetchDocListFromServer isSuccessful Error: " + errorString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseViews.FetchDocListResponse> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("fetchDocListFromServer onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * fetch appointment list
     */
    public void fetchAppointmentListOfPatient(final CallbackInterface callback, String patientIdText, String healthCenterIds) {
        log.verbose("fetchAppointmentListOfPatient");
        // A null or non-numeric patientIdText throws NumberFormatException here, before any request
        // is made. That exception goes to the caller, not to the callback.
        long patientId = Long.parseLong(patientIdText);
        // The parsed id and healthCenterIds are sent with the token, and healthCenterIds is passed
        // as given.
        getBaseApi().fetchPatientAppointments(getToken(), patientId, healthCenterIds).enqueue(new Callback<AppointmentsResponse>() {
            @Override
            public void onResponse(Call<AppointmentsResponse> call, Response<AppointmentsResponse> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    AppointmentsResponse responseBody = res.body();
                    if (responseBody.status.equalsIgnoreCase("success")) {
                        // The whole AppointmentsResponse is delivered, not a nested field as in
                        // the Rx and document fetches.
                        callback.onSuccess(responseBody);
                    }
                    else
                        callback.onFailure(responseBody.message);
                } else {
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                        log.verbose("fetchAppointmentListOfPatient isSuccessful Error: " + errorString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppointmentsResponse> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("fetchAppointmentListOfPatient onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * Wraps patientId and message in a request body and posts it. A "success" status delivers the
     * parsed JSONObject.
     */
    public void sendMessageToPatientRequest(final CallbackInterface callback, String patientId, String message) {
        log.verbose("sendMessageToPatientRequest");
        PatientRequest.SendMessageToPatientRequest request = new PatientRequest.SendMessageToPatientRequest(patientId, message);
        getBaseApi().sendMessageToPatientRequest(getToken(), request).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    ResponseBody responseBody = res.body();

                    if (responseBody.contentLength() != 0) {
                        try {
                            String response = responseBody.string();
                            JSONObject responseObj = new JSONObject(response);
                            if (responseObj.length() != 0) {
                                if (responseObj.optString("status").equals("success")) {
                                    callback.onSuccess(responseObj);
                                }
                                else {
                                    callback.onFailure(responseObj.optString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailure(e.toString());
                        }
                    }
                    else {
                        try {
                            callback.onFailure(responseBody.string());
                        }catch (Exception e) {

                        }
                    }
                } else {
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                        log.verbose("sendMessageToPatientRequest isSuccessful Error: " + errorString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("sendMessageToPatientRequest onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * Turns the list of wrapper objects into the Patients they hold, keeping their order: three
     * wrappers yield three Patients in the same positions.
     */
    private class FetchPatientListAsyncTask extends AsyncTask<Void, Void, List<Patient>> {

        private final CallbackInterface callback;
        private final List<PatientsResponse.Data.PatientParent> patientParentList;

        public FetchPatientListAsyncTask(CallbackInterface callback, List<PatientsResponse.Data.PatientParent> patientParentList) {
            this.callback = callback;
            this.patientParentList = patientParentList;
        }

        @Override
        protected List<Patient> doInBackground(Void... params) {
            List<Patient> newPatientInfoList = new ArrayList<Patient>();
            // A null or empty input returns null instead of an empty list. onPostExecute treats
            // both as failure.
            if (patientParentList != null && !patientParentList.isEmpty()) {
                for (int i = 0; i < patientParentList.size(); i++) {
                    newPatientInfoList.add(patientParentList.get(i).getPatient());
                }
                return newPatientInfoList;
            } else
                return null;
        }

        @Override
        protected void onPostExecute(List<Patient> patientList) {
            super.onPostExecute(patientList);
            // The loop adds one entry per wrapper, so a non-empty input always gives a non-empty
            // list here, even if some entries are null. Failure therefore comes only from a null
            // or empty input.
            if (patientList != null && !patientList.isEmpty()) {
                callback.onSuccess(patientList);

            } else callback.onFailure("Unable to fetch patient list");
        }
    }

    /**
     * Does the same unwrapping as the paged task but for filter results. onPostExecute always
     * calls onSuccess, so a null or empty dataList delivers null, and callers must treat a null
     * list as no matches.
     */
    private class FetchPatientListByKeyAsyncTask extends AsyncTask<Void, Void, List<Patient>> {

        private CallbackInterface callback;
        private List<PatientFilterResponse.Data> dataList;

        public FetchPatientListByKeyAsyncTask(CallbackInterface callback, List<PatientFilterResponse.Data> dataList) {
            this.callback = callback;
            this.dataList = dataList;
        }

        @Override
        protected List<Patient> doInBackground(Void... voids) {
            if (this.dataList != null && !dataList.isEmpty()) {
                List<Patient> patientList = new ArrayList<>();
                for (int i = 0; i < dataList.size(); i++) {
                    patientList.add(dataList.get(i).getPatient());
                }
                return patientList;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Patient> patientList) {
            super.onPostExecute(patientList);
            callback.onSuccess(patientList);
        }
    }
}
