/*
 * Drives the account sign-up flow against the REST API through one shared service object.
 * requestSignUp and verifySignUpOTPRequest send no token, while the health center and time
 * schedule requests send getToken(). OTP verification is the only step that stores state: it
 * writes the returned token to the default shared preferences before reporting success. Every
 * request reports through CallbackInterface. onSuccess gets the response or its data field when
 * the status is "success", and onFailure gets the server message, the HTTP error body text or the
 * Throwable's toString().
 */
package com.fennelix.rest.service;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.SignUpRequest;
import com.fennelix.rest.models.responses.DataResponseView;
import com.fennelix.rest.models.responses.ResponseViews;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpRequestService extends BaseRequestService {

    /**
     * The single shared instance, created by get() on its first call.
     */
    private static SignUpRequestService signUpRequestService;
    LogFactory.Log log = LogFactory.getLog(this.getClass());

    private SignUpRequestService() {}

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static SignUpRequestService get() {
        if (signUpRequestService == null) {
            signUpRequestService = new SignUpRequestService();
        }
        return signUpRequestService;
    }

    /**
     * sign up request
     */
    public void requestSignUp(final CallbackInterface callback, SignUpRequest.SignUpRequestBody body) {
        log.verbose("requestSignUp");
        // Sent without getToken(), unlike the health center calls below. onSuccess receives the
        // whole CommonResponse, not only its data.
        getBaseApi().generateSignUpRequest(body).enqueue(new Callback<ResponseViews.CommonResponse>() {
            @Override
            public void onResponse(Call<ResponseViews.CommonResponse> call, Response<ResponseViews.CommonResponse> res) {
                if (res.isSuccessful()) {
                    log.verbose("requestSignUp successful");
                    ResponseViews.CommonResponse responseBody = res.body();
                    log.verbose("requestSignUp successful status: " + responseBody.status);
                    // Exact-case match here, while the later steps compare ignoring case. A null
                    // or empty status goes to onFailure.
                    if (!TextUtils.isEmpty(responseBody.status) && responseBody.status.equals("success")) {
                        callback.onSuccess(responseBody);
                    }
                    else
                        callback.onFailure(responseBody.message);
                } else {
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                        log.verbose("requestSignUp isSuccessful Error: " + errorString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseViews.CommonResponse> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("requestSignUp onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * Builds the verification body from username, password and OTP, and posts it without a token.
     */
    public void verifySignUpOTPRequest(final CallbackInterface callback, String username, String password, String otp) {
        log.verbose("verifySignUpOTPRequest username: " + username);
        SignUpRequest.VerifySignUpOTPRequestBody body = new SignUpRequest.VerifySignUpOTPRequestBody(username, password, otp);
        getBaseApi().verifySignUpOTP(body).enqueue(new Callback<ResponseViews.CommonResponse>() {
            @Override
            public void onResponse(Call<ResponseViews.CommonResponse> call, Response<ResponseViews.CommonResponse> res) {
                if (res.isSuccessful()) {
                    ResponseViews.CommonResponse responseBody = res.body();
                    log.verbose("verifySignUpOTPRequest responseBody " + responseBody);

                    if (!TextUtils.isEmpty(responseBody.status) && responseBody.status.equalsIgnoreCase("success")) {
                        // The token is saved before onSuccess, so code run by the callback already
                        // finds it in preferences under "token".
                        saveTokenToPreference(responseBody.data);
                        callback.onSuccess(responseBody.data);
                    }
                    else
                        callback.onFailure(responseBody.message);
                } else {
                    // If reading the error body throws, the exception is logged at error level and
                    // neither callback method is called.
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                    } catch (Exception e) {
                        log.error("Exception e: " + e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseViews.CommonResponse> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("verifySignUpOTPRequest request onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * Stores view.token under the key "token" through the app's default shared preferences editor.
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    private void saveTokenToPreference(DataResponseView view) {
        log.verbose("saveTokenToPreference");
        SharedPreferences.Editor editor = App.get().getDefaultSharedPrefEditor();
        editor.putString("token", view.token);
        editor.apply();
    }

    /**
     * create health center request
     */
    public void createHealthCenterRequest(final CallbackInterface callback, SignUpRequest.CreateHealthCenterRequestBody body) {
        // Sends getToken() with the body. On success only the data field is passed on, as in OTP
        // verification, but nothing is stored.
        getBaseApi().createHealthCenterRequest(getToken(), body).enqueue(new Callback<ResponseViews.CommonResponse>() {
            @Override
            public void onResponse(Call<ResponseViews.CommonResponse> call, Response<ResponseViews.CommonResponse> res) {
                if (res.isSuccessful()) {
                    ResponseViews.CommonResponse responseBody = res.body();
                    log.verbose("verifySicreateHealthCenterRequest responseBody " + responseBody);

                    if (!TextUtils.isEmpty(responseBody.status) && responseBody.status.equalsIgnoreCase("success")) {
                        callback.onSuccess(responseBody.data);
                    }
                    else
                        callback.onFailure(responseBody.message);
                } else {
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                    } catch (Exception e) {
                        log.error("Exception e: " + e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseViews.CommonResponse> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("createHealthCenterRequest request onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }

    /**
     * create time schedule for health center
     */
    public void createTimeScheduleForHealthCenter(final CallbackInterface callback, SignUpRequest.CreateTimeScheduleForHCRequestBody body) {
        // Same flow as createHealthCenterRequest, but for the schedule body: data on a
        // case-insensitive "success", the server message otherwise.
        getBaseApi().createTimeScheduleForHCRequest(getToken(), body).enqueue(new Callback<ResponseViews.CommonResponse>() {
            @Override
            public void onResponse(Call<ResponseViews.CommonResponse> call, Response<ResponseViews.CommonResponse> res) {
                if (res.isSuccessful()) {
                    ResponseViews.CommonResponse responseBody = res.body();
                    log.verbose("createTimeScheduleForHealthCenter responseBody " + responseBody);

                    if (!TextUtils.isEmpty(responseBody.status) && responseBody.status.equalsIgnoreCase("success")) {
                        callback.onSuccess(responseBody.data);
                    }
                    else
                        callback.onFailure(responseBody.message);
                } else {
                    try {
                        String errorString = res.errorBody().string();
                        callback.onFailure(errorString);
                    } catch (Exception e) {
                        log.error("Exception e: " + e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseViews.CommonResponse> call, Throwable t) {
                String errorString = t.toString();
                log.verbose("createTimeScheduleForHealthCenter request onFailure: " + errorString);
                callback.onFailure(errorString);
            }
        });
    }
}
