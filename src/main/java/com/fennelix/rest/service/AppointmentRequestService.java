/*
 * Makes the app's appointment network calls: listing appointments, changing a status, creating and
 * rescheduling an appointment, and fetching free time slots for a day. Each method builds a
 * Retrofit call with the token from BaseRequestService, enqueues it and reports through
 * CallbackInterface. Typed replies are checked for a "success" status field before onSuccess runs.
 * The slot lookup instead takes the raw body and parses it in an AsyncTask, which picks the entry
 * for the requested day and turns its slots into SlotDataModel objects. All callers share one
 * lazily created instance.
 */
package com.fennelix.rest.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fennelix.log.LogFactory;
import com.fennelix.models.SlotDataModel;
import com.fennelix.rest.models.requests.AppointmentRequest;
import com.fennelix.rest.models.responses.Appointment;
import com.fennelix.rest.models.responses.AppointmentResponse;
import com.fennelix.rest.models.responses.AppointmentsResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Appointment Request Service - Service used to hit networking APIs to fetch Appointment related data.
 * Singleton class
 */

public class AppointmentRequestService extends BaseRequestService {

    /**
     * Shared instance, set by the first get() and reused afterwards.
     */
    private static AppointmentRequestService    appointmentRequestService;
    LogFactory.Log log = LogFactory.getLog(AppointmentRequestService.class);

    private AppointmentRequestService() {
    }

    /**
     * Returns the shared instance, creating it when none exists yet.
     */
    public static AppointmentRequestService get() {

        if (null == appointmentRequestService) {
            appointmentRequestService = new AppointmentRequestService();
        }

        return appointmentRequestService;
    }


    /**
     * date is sent twice, as the start and the end of the range, so the reply holds one page of a
     * single day's appointments for the doctor and health center.
     */
    public void loadAppointmentList(final CallbackInterface callback ,String doctorId , String date , int pageNumber , String healthCenterId , String status) {
        log.verbose("loadAppointmentList");


        Call<AppointmentsResponse> networkCall ;

        // A status filter is sent only when status is non-empty and not "all" in any letter case.
        // Otherwise the overload without status asks for every status, so "ALL", "" and null all
        // list everything.
        if(!TextUtils.isEmpty(status) && !status.equalsIgnoreCase("all"))
            networkCall = getBaseApi().fetchAppointmentListRequest(getToken() , doctorId , date , date , pageNumber , healthCenterId, status);
        else
            networkCall = getBaseApi().fetchAppointmentListRequest(getToken() , doctorId , date , date , pageNumber , healthCenterId);

        networkCall.enqueue(new Callback<AppointmentsResponse>() {
            @Override
            public void onResponse(Call<AppointmentsResponse> call, Response<AppointmentsResponse> res) {
                // Retrofit calls this for any HTTP reply. isSuccessful means a 2xx status;
                // transport errors go to onFailure below instead.
                if (res.isSuccessful()) {

                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    AppointmentsResponse appointmentsResponse = res.body() ;
                    log.verbose("res.isSuccessful(): " + appointmentsResponse.getData()) ;
                    // A 2xx status is not enough: the body's status must equal "success" exactly,
                    // case included, or the server's message goes to onFailure.
                    if (!TextUtils.isEmpty(appointmentsResponse.status) && appointmentsResponse.status.equals("success")) {

                        log.verbose("response Successful");
                        callback.onSuccess(appointmentsResponse);

                    } else {
                        callback.onFailure(appointmentsResponse.message);
                    }
                } else {
                    // For a non-2xx status, the error body text becomes the failure message.
                    try {
                        String error = res.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("loadAppointmentList isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppointmentsResponse> call, Throwable t) {
                // The caller receives the Throwable's toString, its class name plus message, for
                // network or parse failures.
                String error = t.toString();
                log.verbose("loadAppointmentList onFailure: " + error);
                callback.onFailure(error);
            }
        });

    }

    public void updateAppointmentStatus(final CallbackInterface callback , String status , String appointmentId) {
        log.verbose("updateAppointmentStatus");

        // appointmentId is parsed as an int while the request is built, so a non-numeric id throws
        // NumberFormatException to the caller before anything is sent.
        Call<AppointmentResponse> networkCall = getBaseApi().updateAppointmentStatus(getToken() , new AppointmentRequest.UpdateStatusRequestBody(status , Integer.parseInt(appointmentId)));
        networkCall.enqueue(new Callback<AppointmentResponse>() {

            @Override
            public void onResponse(Call<AppointmentResponse> call, Response<AppointmentResponse> res) {
                if (res.isSuccessful()) {

                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    AppointmentResponse appointmentResponse = res.body() ;
                    // Same check as the list call: only a body status of exactly "success" counts,
                    // and the parsed reply is passed to onSuccess.
                    if (!TextUtils.isEmpty(appointmentResponse.status) && appointmentResponse.status.equals("success")) {

                        log.verbose("response Successful");
                        callback.onSuccess(appointmentResponse);

                    } else {
                        callback.onFailure(appointmentResponse.message);
                    }
                } else {
                    try {
                        String error = res.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("updateAppointmentStatus isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppointmentResponse> call, Throwable t) {
                String error = t.toString();
                log.verbose("loadAppointmentList onFailure: " + error);
                callback.onFailure(error);
            }
        });

    }

    /**
     * doctorHealthCenterId must parse as an int. It is sent as a one-element list, and
     * appointmentDate is used as both the start and the end of the range.
     */
    public void requestNewAppointmentSlots(final CallbackInterface callback, String appointmentDate, String doctorHealthCenterId, int tzOffset) {
        log.verbose("requestNewAppointmentSlots");

        List<Integer> list = new ArrayList<>();
        // A value that does not parse throws NumberFormatException here, before any request is
        // made.
        list.add(Integer.parseInt(doctorHealthCenterId));
        // tzOffset is passed unchanged to the server along with the day range.
        Call<ResponseBody> networkCall = getBaseApi().fetchNewAppointmentTimeSlotsRequest(getToken() , appointmentDate, appointmentDate, list, tzOffset);
        networkCall.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {

                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    ResponseBody response = res.body();
                    log.verbose("requestNewAppointmentSlots response: " + response) ;
                    // An empty body gives a generic failure. OkHttp reports -1 when the length is
                    // unknown, so such bodies still go on to parsing.
                    if (response.contentLength() != 0) {
                        try {
                            // The body is read into a string here. The JSON parse moves into an
                            // AsyncTask because Retrofit delivers these callbacks on Android's
                            // main thread, and the requested date goes with it so the right day
                            // can be picked.
                            new FetchDataInBackgroundAsyncTask(callback, response.string(), appointmentDate).execute();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        callback.onFailure("Something went wrong, please try again later");
                    }
                } else {
                    try {
                        String error = res.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("requestNewAppointmentSlots isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String error = t.toString();
                log.verbose("requestNewAppointmentSlots onFailure: " + error);
                callback.onFailure(error);
            }
        });
    }

    /**
     * Parses the slot reply on a background thread and reports on the main thread. It holds the
     * callback, the body text and the requested day for that one run.
     */
    private class FetchDataInBackgroundAsyncTask extends AsyncTask<Void, Void, List<SlotDataModel>> {
        private CallbackInterface callback;
        private final String response;
        private String date;

        private FetchDataInBackgroundAsyncTask(CallbackInterface callback, String response, String date) {
            this.callback = callback;
            this.response = response;
            this.date = date;
        }

        @Override
        protected List<SlotDataModel> doInBackground(Void... params) {
            try {
                log.verbose("newAppointmentTimeSlotCall actualResponse: " + response) ;
                // Slots are grouped under "data" by day key. If "data" is missing, the next lookup
                // throws and the catch below returns null.
                JSONObject allTimeSlotsAvailableObject = new JSONObject(response).optJSONObject("data");
                String[] dateSplit = date.split("-");
                String dateString = date;
                // Slot keys use day and month without leading zeros
                if (dateSplit[0].startsWith("0") || dateSplit[1].startsWith("0")) {
                    // Only one leading zero is dropped from each of the first two parts: parts
                    // "05", "03" and X give "5-3-X", and the third part is kept as given.
                    dateString = (dateSplit[0].startsWith("0") ? dateSplit[0].substring(1, dateSplit[0].length()) : dateSplit[0]) +
                            "-" + (dateSplit[1].startsWith("0") ? dateSplit[1].substring(1, dateSplit[1].length()) : dateSplit[1]) +
                            "-" + dateSplit[2];
                }

                // optJSONObject gives null when no entry matches the key, so a day without an
                // entry falls through to return null.
                JSONObject timeSlotObject = allTimeSlotsAvailableObject.optJSONObject(dateString);

                if (timeSlotObject != null) {
                    JSONArray slotsArray = timeSlotObject.optJSONArray("slots");
                    log.verbose("slotsArray: " + slotsArray);
                    List<SlotDataModel> slotList = new ArrayList<>();
                    // A missing or empty "slots" array leaves the list empty rather than null, and
                    // entries that are not objects are skipped.
                    if (slotsArray != null && slotsArray.length() != 0) {
                        for (int i = 0; i < slotsArray.length(); i++) {
                            JSONObject e = slotsArray.optJSONObject(i);
                            if (e != null) {
                                SlotDataModel slotDataModel = new SlotDataModel();
                                // Absent fields take the opt getters' defaults: false, 0 and an
                                // empty string.
                                slotDataModel.setAvailable(e.optBoolean("isAvailable"));
                                slotDataModel.setCount(e.optInt("count"));
                                slotDataModel.setStartTime(e.optString("startTime"));
                                slotList.add(slotDataModel);
                            }
                        }
                    }
                    return slotList;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<SlotDataModel> slotList) {
            super.onPostExecute(slotList);
            if (slotList != null && !slotList.isEmpty()) {
                callback.onSuccess(slotList);

            } else {
                callback.onFailure("time slots for selected date is not available");
            }
        }
    }

    public void createAppointmentRequest(final CallbackInterface callback, AppointmentRequest.CreateAppointmentRequestBody appointmentRequestBody) {
        log.verbose("fetchPatientListByNameKey");
        Call<AppointmentResponse> networkCall = getBaseApi().createAppointmentRequest(getToken(), appointmentRequestBody);
        networkCall.enqueue(new Callback<AppointmentResponse>() {
            @Override
            public void onResponse(Call<AppointmentResponse> call, Response<AppointmentResponse> res) {

                if (res.isSuccessful()) {

                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    AppointmentResponse appointmentResponse = res.body();
                    // The status is compared with "success" ignoring case. On success the caller
                    // receives the plain string "success" rather than the reply object.
                    if (appointmentResponse.status.equalsIgnoreCase("success")) {
                        callback.onSuccess("success");
                    } else {
                        callback.onFailure(appointmentResponse.message);
                    }
                } else {
                    try {
                        String error = res.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("fetchPatientListByNameKey isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<AppointmentResponse> call, Throwable t) {
                String error = t.toString();
                log.verbose("fetchPatientListByNameKey onFailure: " + error);
                callback.onFailure(error);
            }
        });
    }


    /**
     * The Appointment object itself is sent as the reschedule payload, and the reply is read only
     * as raw text.
     */
    public void reScheduleAppointmentRequest(final CallbackInterface callback, Appointment appointment) {
        log.verbose("reScheduleAppointmentRequest");

        Call<ResponseBody> requestAppointment = getBaseApi().rescheduleAppointmentRequest(getToken(), appointment);
        requestAppointment.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    ResponseBody response = res.body();
                    log.verbose("requestNewAppointmentSlots response: " + response);
                    // As with the slot call, only a reported length of zero counts as empty.
                    // Otherwise the whole body string goes to onSuccess without parsing.
                    if (response.contentLength() != 0) {
                        try {
                            String actualResponse = response.string();
                            callback.onSuccess(actualResponse);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        callback.onFailure("Something went wrong, please try again later");
                    }
                } else {
                    try {
                        String error = res.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("reScheduleAppointmentRequest isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String error = t.toString();
                log.verbose("reScheduleAppointmentRequest onFailure: " + error);
                callback.onFailure(error);
            }
        });
    }

}
