/*
 * Provides one shared service for doctor-related server calls: an app update check, reading and
 * updating the doctor's profile settings, sending a profile picture path, listing the health
 * centers attached to the doctor, and updating a health center's info. Each method builds one
 * Retrofit call, enqueues it and returns at once; the outcome reaches the caller later through
 * CallbackInterface. Every call except the update check passes getToken(). The typed responses
 * need both a 2xx and a status of success in the body before onSuccess receives the response
 * object. The update check instead parses the raw body into a JSONObject itself.
 */
package com.fennelix.rest.service;

import android.text.TextUtils;

import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.DoctorRequest;
import com.fennelix.rest.models.requests.HealthCenterInfoUpdateRequest;
import com.fennelix.rest.models.responses.DoctorProfileSettingResponse;
import com.fennelix.rest.models.responses.HealthCenterAttachedToDoctorResponseView;
import com.fennelix.rest.models.responses.HealthCenterDetailResponse;
import com.fennelix.rest.models.responses.UpdateProfilePicResponse;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoctorRelatedRequestService extends BaseRequestService {


    LogFactory.Log log = LogFactory.getLog(DoctorRelatedRequestService.class);

    /**
     * Lazily created single instance, built by get() on the first call and reused afterwards.
     */
    private static DoctorRelatedRequestService doctorRelatedRequestService;

    private DoctorRelatedRequestService() {
    }

    public static DoctorRelatedRequestService get() {
        if (doctorRelatedRequestService == null) {
            doctorRelatedRequestService = new DoctorRelatedRequestService();
        }
        return doctorRelatedRequestService;
    }

    /**
     * Needs no token. The raw body is read as text and parsed into a JSONObject, which the
     * callback receives on success. callback is not null-checked on any path, so it must be
     * non-null.
     */
    public void checkForUpdateApp(final CallbackInterface callback) {
        log.verbose("checkForUpdateApp");

        Call<ResponseBody> call = getBaseApi().checkForUpdateAppRequest();

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    ResponseBody resConvertToString = res.body();
                    // contentLength() is -1 when the length is unknown, as with a chunked reply,
                    // so only a declared length of exactly 0 takes the failure branch; a -1 reply
                    // is still read and parsed.
                    if (resConvertToString.contentLength() != 0) {
                        try {

                            String bodyString = resConvertToString.string();
                            // new JSONObject throws on text that is not a JSON object, such as an
                            // array or an HTML page; the catch below only logs that, and no
                            // callback follows.
                            JSONObject jsonObject = new JSONObject(bodyString);
                            // An empty object {} has length 0 and produces no callback at all,
                            // neither success nor failure.
                            if (jsonObject.length() != 0) {
                                callback.onSuccess(jsonObject);
                            }
                        } catch (Exception e) {
                            log.error("checkForUpdateApp Exception " + e);
                        }
                    } else {
                        callback.onFailure("Something went wrong, please try again later");

                        log.verbose("checkForUpdateApp isSuccessful Error: ");
                    }
                } else {
                    // Non-2xx: the error body text becomes the failure message; if reading it
                    // throws, the exception is printed and no callback follows.
                    try {
                        String errorMessage = res.errorBody().string();
                        callback.onFailure(errorMessage);
                        log.verbose("checkForUpdateApp isSuccessful Error: " + errorMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String errorMessage = t.toString();
                log.verbose("checkForUpdateApp onFailure: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }


    /**
     * Fetches the doctor profile settings using the stored token. On success the callback receives
     * the whole DoctorProfileSettingResponse; otherwise it receives the response's message.
     */
    public void getDoctorProfile(CallbackInterface callback) {

        log.verbose("getDoctorProfile");
        getBaseApi()
                .getDoctorProfile(getToken())
                .enqueue(new Callback<DoctorProfileSettingResponse>() {
                    @Override
                    public void onResponse(Call<DoctorProfileSettingResponse> call, Response<DoctorProfileSettingResponse> res) {
                        if (res.isSuccessful()) {
                            log.verbose("res.isSuccessful(): " + res.isSuccessful());
                            DoctorProfileSettingResponse response = res.body();
                            // The match is exact and case-sensitive: status success passes, while
                            // Success, SUCCESS, null or an empty status send response.message to
                            // onFailure.
                            if (TextUtils.isEmpty(response.status) || !response.status.equals("success")) {
                                callback.onFailure(response.message);
                            } else {
                                log.verbose("response Successful");

                                callback.onSuccess(response);
                            }
                        } else {
                            try {
                                String errorMessage = res.errorBody().string();
                                callback.onFailure(errorMessage);
                                log.verbose("getDoctorProfile isSuccessful Error: " + errorMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DoctorProfileSettingResponse> call, Throwable t) {
                        String errorMessage = t.toString();
                        log.verbose("getDoctorProfile onFailure: " + errorMessage);
                        callback.onFailure(errorMessage);
                    }
                });
    }

    /**
     * Sends the settings request and answers with the same DoctorProfileSettingResponse type as
     * getDoctorProfile, judged by the same exact lowercase status check.
     */
    public void updateDoctorSetting(CallbackInterface callback, DoctorRequest.UpdateDoctorSettingsRequest updateDoctorSettingsRequest) {
        log.verbose("updateDoctorSetting");
        getBaseApi().updateDoctorSetting(getToken(),updateDoctorSettingsRequest)
                .enqueue(new Callback<DoctorProfileSettingResponse>() {
                    @Override
                    public void onResponse(Call<DoctorProfileSettingResponse> call, Response<DoctorProfileSettingResponse> res) {
                        if (res.isSuccessful()) {
                            log.verbose("res.isSuccessful(): " + res.isSuccessful());
                            DoctorProfileSettingResponse response = res.body();
                            if (TextUtils.isEmpty(response.status) || !response.status.equals("success")) {
                                callback.onFailure(response.message);
                            } else {
                                log.verbose("response Successful");

                                callback.onSuccess(response);
                            }
                        } else {
                            // Same non-2xx handling as the other methods: the raw error text if it
                            // can be read, otherwise only a printed stack trace.
                            try {
                                String errorMessage = res.errorBody().string();
                                callback.onFailure(errorMessage);
                                log.verbose("updateDoctorSetting isSuccessful Error: " + errorMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DoctorProfileSettingResponse> call, Throwable t) {
                        String errorMessage = t.toString();
                        log.verbose("DoctorProfileSettingResponse onFailure: " + errorMessage);
                        callback.onFailure(errorMessage);
                    }
                });
    }


    /**
     * filePathName is not checked here; it is written to the verbose log and wrapped in
     * DoctorRequest.UpdateDoctorProfilePicRequest, which is passed to the API together with the
     * token.
     */
    public void updateProfilePictureRequest(CallbackInterface callback, String filePathName) {

        log.verbose("updateProfilePictureRequest filePath: " + filePathName);
        Call<UpdateProfilePicResponse> updateProfilePicRequest = getBaseApi().updateProfilePicRequest(getToken(), new DoctorRequest.UpdateDoctorProfilePicRequest(filePathName));

        updateProfilePicRequest.enqueue(new Callback<UpdateProfilePicResponse>() {
            @Override
            public void onResponse(Call<UpdateProfilePicResponse> call, Response<UpdateProfilePicResponse> response) {
                if (response.isSuccessful()) {
                    log.verbose("updateProfilePicResponseCall onResponse");
                    UpdateProfilePicResponse updateProfilePicResponse = response.body();
                    // Unlike the profile calls, this status test ignores case, so success, Success
                    // and SUCCESS all reach onSuccess.
                    if(updateProfilePicResponse.status.equalsIgnoreCase("success"))
                    {
                        callback.onSuccess(updateProfilePicResponse);
                    }
                    else
                    {
                        callback.onFailure(updateProfilePicResponse.message);
                    }
                } else {
                    try {
                        String errorMessage = response.errorBody().string();
                        callback.onFailure(errorMessage);
                        log.verbose("updateProfilePicResponseCall isSuccessful Error: " + errorMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateProfilePicResponse> call, Throwable t) {
                String errorMessage = t.toString();
                log.verbose("updateProfilePicResponseCall onFailure errorMessage: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }




    /**
     * Asks for the health centers attached to the doctor whose token getToken() supplies; on
     * success the callback receives the whole response view, not an extracted list.
     */
    public void getAttachedHealthCenters(CallbackInterface callback)
    {
        log.verbose("getAttachedHealthCenters");

        Call<HealthCenterAttachedToDoctorResponseView> getHealthCentersResponseViewCall = getBaseApi().getAttachedHealthCentersToDoctor(getToken());

        getHealthCentersResponseViewCall.enqueue(new Callback<HealthCenterAttachedToDoctorResponseView>() {
           @Override
           public void onResponse(Call<HealthCenterAttachedToDoctorResponseView> call, Response<HealthCenterAttachedToDoctorResponseView> response) {
               if (response.isSuccessful()) {
                   log.verbose("getAttachedHealthCenters onResponse");
                   HealthCenterAttachedToDoctorResponseView healthCenterAttachedToDoctorResponseView = response.body();

                   // Case-insensitive status check, as in updateProfilePictureRequest; any other
                   // value sends the body's message to onFailure.
                   if(healthCenterAttachedToDoctorResponseView.status.equalsIgnoreCase("success"))
                   {
                       callback.onSuccess(healthCenterAttachedToDoctorResponseView);
                   }
                   else
                   {
                       callback.onFailure(healthCenterAttachedToDoctorResponseView.message);
                   }
               } else {
                   try {
                       String errorMessage = response.errorBody().string();
                       callback.onFailure(errorMessage);
                       log.verbose("getAttachedHealthCenters isSuccessful Error: " + errorMessage);
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
               }
           }

           @Override
           public void onFailure(Call<HealthCenterAttachedToDoctorResponseView> call, Throwable t) {
               String errorMessage = t.toString();
               log.verbose("getAttachedHealthCenters onFailure errorMessage: " + errorMessage);
               callback.onFailure(errorMessage);
           }
       }
       );
    }

    /**
     * Sends healthCenterInfoUpdateRequest and, when the status is success, returns the
     * HealthCenterDetailResponse the server sends back. It is the only method in this class that
     * logs nothing on a 2xx.
     */
    public void updateHealthCenterInfoRequest(CallbackInterface callback, HealthCenterInfoUpdateRequest healthCenterInfoUpdateRequest)
    {
        log.verbose("update health center info request");

        Call<HealthCenterDetailResponse> healthCenterDetailResponseCall = getBaseApi().updateHealthCenterInfo(getToken(),healthCenterInfoUpdateRequest);

        healthCenterDetailResponseCall.enqueue(new Callback<HealthCenterDetailResponse>() {
            @Override
            public void onResponse(Call<HealthCenterDetailResponse> call, Response<HealthCenterDetailResponse> response) {
                if (response.isSuccessful()) {
                    HealthCenterDetailResponse healthCenterDetail = response.body();

                    // As with the other typed calls here, a 2xx is not enough: status must equal
                    // success, ignoring case, before onSuccess runs.
                    if(healthCenterDetail.status.equalsIgnoreCase("success"))
                    {
                        callback.onSuccess(healthCenterDetail);
                    }
                    else
                    {
                        callback.onFailure(healthCenterDetail.message);
                    }
                } else {
                    try {
                        String errorMessage = response.errorBody().string();
                        callback.onFailure(errorMessage);
                        log.verbose("updateHealthCenterInfoRequest isSuccessful Error: " + errorMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The Throwable's toString() is the failure text, the same as for every other
            // onFailure in this class.
            @Override
            public void onFailure(Call<HealthCenterDetailResponse> call, Throwable t) {
                String errorMessage = t.toString();
                log.verbose("updateHealthCenterInfoRequest onFailure errorMessage: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }
}
