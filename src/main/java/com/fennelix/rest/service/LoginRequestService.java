/*
 * Handles sign-in, password recovery and reset, session checks, logout and password change against
 * the base API, with each call enqueued through Retrofit and answered through a CallbackInterface.
 * A reply carrying a status field counts as success only when that status is "success"; otherwise
 * its message goes to onFailure, and non-2xx replies forward the error body text. A successful
 * login or authentication check writes the user's profile and tokens into the default shared
 * preferences via saveDataToPreference, and isAuthenticatedRequest reads the staff token back from
 * there. Logout and password change clear those preferences. One instance is shared through get().
 */
package com.fennelix.rest.service;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.HealthCenterModel;
import com.fennelix.rest.models.requests.LoginRequest;
import com.fennelix.rest.models.responses.ResponseViews;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginRequestService extends BaseRequestService {

    /**
     * Created on the first get() call and reused afterwards.
     */
    private static LoginRequestService loginRequestService;

    LogFactory.Log log = LogFactory.getLog(LoginRequestService.class);

    private LoginRequestService() {
    }

    public static LoginRequestService get() {
        if (loginRequestService == null) loginRequestService = new LoginRequestService();
        return loginRequestService;
    }

    /**
     * Sends the credentials without a token. The reply's status string decides success, and only
     * then are the profile values stored, before onSuccess runs, so the caller can read them from
     * preferences straight away.
     */
    public void requestLogin(final CallbackInterface callback,
                             String userName, String password) {
        log.verbose("requestLogin");
        LoginRequest.LoginRequestBody body =
                new LoginRequest.LoginRequestBody(userName, password);
        Call<ResponseViews.LoginDataResponse> request = getBaseApi().generateLoginData(body);
        request.enqueue(new Callback<ResponseViews.LoginDataResponse>() {
            @Override
            public void onResponse(Call<ResponseViews.LoginDataResponse> call,
                                   Response<ResponseViews.LoginDataResponse> response) {
                if (response.isSuccessful()) {
                    log.verbose("requestLogin successful");
                    ResponseViews.LoginDataResponse loginDataResponse = response.body();
                    log.verbose("requestLogin successful status: " + loginDataResponse.status);
                    // isEmpty guards against a missing status; any value other than exactly
                    // "success" (case-sensitive) counts as failure, and the reply's message, which
                    // may be null, is passed on.
                    if (!TextUtils.isEmpty(loginDataResponse.status) &&
                            loginDataResponse.status.equals("success")) {
                        saveDataToPreference(loginDataResponse);
                        callback.onSuccess(loginDataResponse);
                    } else {
                        callback.onFailure(loginDataResponse.message);
                    }
                } else {
                    // Even if the error body cannot be read, onFailure is still called here, with
                    // the exception text as the message.
                    String error;
                    try {
                        error = response.errorBody().string();
                        log.verbose("loadClinicList isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                        error = e.toString();
                    }
                    callback.onFailure(error);
                }
            }

            @Override
            public void onFailure(Call<ResponseViews.LoginDataResponse> call, Throwable t) {
                String errorMessage = t.toString();
                log.verbose("requestLogin onFailure: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }

    /**
     * Asks the server to start a password reset for the email; nothing is stored locally, and the
     * parsed reply object is handed to onSuccess.
     */
    public void requestForgotPassword(final CallbackInterface callback, String email) {
        log.verbose("requestForgotPassword");
        LoginRequest.ForgetPasswordRequestBody body =
                new LoginRequest.ForgetPasswordRequestBody(email);
        Call<ResponseViews.ForgetPasswordResponse> request = getBaseApi().forgetPasswordRequest(body);
        request.enqueue(new Callback<ResponseViews.ForgetPasswordResponse>() {
            @Override
            public void onResponse(Call<ResponseViews.ForgetPasswordResponse> call,
                                   Response<ResponseViews.ForgetPasswordResponse> response) {
                if (response.isSuccessful()) {
                    ResponseViews.ForgetPasswordResponse forgetResponse = response.body();
                    log.verbose("ForgetPasswordResponse status " + forgetResponse.status);
                    if (!TextUtils.isEmpty(forgetResponse.status) &&
                            forgetResponse.status.equals("success")) {
                        callback.onSuccess(forgetResponse);
                    } else {
                        callback.onFailure(forgetResponse.message);
                    }
                } else {
                    String error;
                    try {
                        error = response.errorBody().string();
                    } catch (Exception e) {
                        log.error("Exception e: " + e);
                        error = e.toString();
                    }
                    callback.onFailure(error);
                }
            }

            @Override
            public void onFailure(Call<ResponseViews.ForgetPasswordResponse> call, Throwable t) {
                String errorMessage = t.toString();
                log.verbose("requestForgetPassword onFailure: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }

    /**
     * Completes a reset with the email, the reset code and the new password; as with the other
     * status replies, only "success" counts as success and nothing is saved locally.
     */
    public void resetPassword(final CallbackInterface callback,
                              String email, String resetCode, String password) {
        LoginRequest.ResetPasswordRequestBody body =
                new LoginRequest.ResetPasswordRequestBody(email, resetCode, password);
        Call<ResponseViews.ResetPasswordResponse> request = getBaseApi().resetPasswordRequest(body);
        request.enqueue(new Callback<ResponseViews.ResetPasswordResponse>() {
            @Override
            public void onResponse(Call<ResponseViews.ResetPasswordResponse> call,
                                   Response<ResponseViews.ResetPasswordResponse> response) {
                if (response.isSuccessful()) {
                    ResponseViews.ResetPasswordResponse resetPasswordResponse = response.body();
                    log.verbose("ResetPasswordResponse " + response);
                    if (!TextUtils.isEmpty(resetPasswordResponse.status) &&
                            resetPasswordResponse.status.equals("success")) {
                        callback.onSuccess(resetPasswordResponse);
                    } else {
                        callback.onFailure(resetPasswordResponse.message);
                    }
                } else {
                    try {
                        String error = response.errorBody().string();
                        callback.onFailure(error);
                    } catch (Exception e) {
                        log.error("Exception e: " + e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseViews.ResetPasswordResponse> call, Throwable t) {
                String errorMessage = t.toString();
                log.verbose("resetPassword onFailure: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }

    /**
     * Checks whether the stored session is still valid. When a staff token was saved by an earlier
     * login, the staff endpoint is called with both tokens; otherwise the plain endpoint is called
     * with getToken() alone.
     */
    public void isAuthenticatedRequest(final CallbackInterface callback) {
        String token = App.get().getDefaultAppSharedPreferences()
                .getString("staff_token", "");
        Call<ResponseViews.LoginDataResponse> request;
        if (!TextUtils.isEmpty(token)) {
            request = getBaseApi().isAuthenticatedStaffRequest(getToken(), token);
        }
        else {
            request = getBaseApi().isAuthenticatedRequest(getToken());
        }

        request.enqueue(new Callback<ResponseViews.LoginDataResponse>() {
            @Override
            public void onResponse(Call<ResponseViews.LoginDataResponse> call,
                                   Response<ResponseViews.LoginDataResponse> response) {
                if (response.isSuccessful()) {
                    ResponseViews.LoginDataResponse loginDataResponse = response.body();
                    log.verbose("isAuthenticated response " + response);
                    if (!TextUtils.isEmpty(loginDataResponse.status) &&
                            loginDataResponse.status.equals("success")) {
                        // A successful check stores the profile again, so the values in this reply
                        // replace the cached ones.
                        saveDataToPreference(loginDataResponse);
                        callback.onSuccess(loginDataResponse);
                    } else {
                        callback.onFailure(loginDataResponse.message);
                    }
                } else {
                    try {
                        String error = response.errorBody().string();
                        callback.onFailure(error);
                    } catch (Exception e) {
                        log.error("Exception e: " + e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseViews.LoginDataResponse> call, Throwable t) {
                String errorMessage = t.toString();
                log.verbose("isAuthenticated request onFailure: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }

    /**
     * On a successful reply, the cached health centre list and every default
     * preference are cleared before onSuccess. The stored token and staff token are therefore gone
     * by the time the caller runs.
     */
    public void logoutRequest(final CallbackInterface callback) {
        Call<ResponseBody> request = getBaseApi().logoutRequest(getToken());
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    log.verbose("logoutRequest responseBody " + responseBody);
                    // Starts empty, so onSuccess still receives "" when the body is absent,
                    // reports zero length or cannot be read.
                    String responseStr = "";
                    try {
                        if (responseBody != null && responseBody.contentLength() != 0) {
                            responseStr = responseBody.string();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Clears the static health centre list so it no longer holds the logged-out
                    // user's entries.
                    if (HealthCenterModel.healthCenterModels != null) {
                        HealthCenterModel.healthCenterModels = null;
                    }
                    App.get().getDefaultSharedPrefEditor().clear().apply();
                    callback.onSuccess(responseStr);
                } else {
                    try {
                        String error = response.errorBody().string();
                        callback.onFailure(error);
                    } catch (Exception e) {
                        log.error("Exception e: " + e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String errorMessage = t.toString();
                log.verbose("logoutRequest request onFailure: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }

    /**
     * Sends the change with the current token. A success status clears every default preference
     * before onSuccess runs, so the values saveDataToPreference wrote are gone by the time the
     * caller runs, and onSuccess receives the server's message string rather than the reply
     * object.
     */
    public void changePasswordRequest(final CallbackInterface callback,
                                      LoginRequest.ChangePasswordRequestBody requestBody) {
        log.verbose("changePasswordRequest");

        Call<ResponseViews.CommonResponse> request =
                getBaseApi().changePasswordRequest(getToken(), requestBody);

        request.enqueue(new Callback<ResponseViews.CommonResponse>() {
            @Override
            public void onResponse(Call<ResponseViews.CommonResponse> call,
                                   Response<ResponseViews.CommonResponse> response) {
                if (response.isSuccessful()) {
                    ResponseViews.CommonResponse body = response.body();
                    log.verbose("logoutRequest responseBody " + body);
                    // The comparison here ignores case, so "Success" also passes, unlike the exact
                    // equals used for the login replies.
                    if (body.status.equalsIgnoreCase("success")) {
                        App.get().getDefaultSharedPrefEditor().clear().apply();
                        callback.onSuccess(body.message);
                    } else {
                        callback.onFailure(body.message);
                    }

                } else {
                    try {
                        String error = response.errorBody().string();
                        callback.onFailure(error);
                    } catch (Exception e) {
                        log.error("Exception e: " + e);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseViews.CommonResponse> call, Throwable t) {
                String errorMessage = t.toString();
                log.verbose("changePasswordRequest request onFailure: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }

    /**
     * Copies the login reply into the default preferences under fixed keys. Account fields come
     * from data and profile fields from profileResponseView, and a staff reply overrides names,
     * mobile number and account fields with the staff user's values. Nothing is written until the
     * final apply(), so every put goes out in one batch.
     */
    private void saveDataToPreference(ResponseViews.LoginDataResponse loginDataResponse) {
        log.verbose("saveDataToPreference: " + loginDataResponse);
        String userId = loginDataResponse.data.id;
        String username = loginDataResponse.data.userName;
        String email = loginDataResponse.data.email;
        String groupName = loginDataResponse.data.group;
        String dateJoined = loginDataResponse.data.dateJoined;
        String lastLogin = loginDataResponse.data.lastLogin;
        String firstName = loginDataResponse.data.profileResponseView.firstName;
        String lastName = loginDataResponse.data.profileResponseView.lastName;
        String mobileNumber = loginDataResponse.data.profileResponseView.mobileNumber;
        String profilePic = loginDataResponse.data.profileResponseView.profilePic;
        String id = loginDataResponse.data.profileResponseView.id;
        int fteStep = loginDataResponse.data.profileResponseView.fteStep;
        String token = loginDataResponse.data.token;
        // Built before the staff override, so it always uses the profile's names: first name A and
        // last name B give "Dr. A B" even when first_name and last_name are later saved from the
        // staff record.
        String fullName = "Dr. " + firstName + " " + lastName;
        String moduleName = loginDataResponse.data.profileResponseView.moduleName;
        String extraSettings = loginDataResponse.data.profileResponseView.extraSettings;

        SharedPreferences.Editor sp = App.get().getDefaultSharedPrefEditor();

        // A reply without staffResponseView keeps the profile values, and this method then leaves
        // staff_permission and staff_token untouched.
        if (loginDataResponse.data.staffResponseView != null) {
            firstName = loginDataResponse.data.staffResponseView.firstName;
            lastName = loginDataResponse.data.staffResponseView.lastName;
            mobileNumber = loginDataResponse.data.staffResponseView.mobileNumber;
            username = loginDataResponse.data.staffResponseView.user.userName;
            email = loginDataResponse.data.staffResponseView.user.email;
            groupName = loginDataResponse.data.staffResponseView.user.group;
            lastLogin = loginDataResponse.data.staffResponseView.user.lastLogin;
            dateJoined = loginDataResponse.data.staffResponseView.user.dateJoined;
            String staffPermission = loginDataResponse.data.staffResponseView.permissions;
            String staffToken = loginDataResponse.data.staffResponseView.staffToken;

            // keep only letters, commas and spaces of the permission list
            staffPermission = staffPermission.replaceAll("[^a-z,A-Z ]","");

            // For example, a raw value of ["add", "view"] is saved as add, view, because the
            // brackets and quotes are removed.
            sp.putString("staff_permission", staffPermission);
            log.verbose("saveDataToPreference STAFF_PERMISSION: " + staffPermission);

            sp.putString("staff_token", staffToken);
            log.verbose("saveDataToPreference STAFF_TOKEN saved");
        }

        // Stores the profileResponseView id under "id", while user_id below holds data.id.
        sp.putString("id", id);
        log.verbose("saveDataToPreference ID: " + id);

        // An empty or missing token skips the put, so any token already stored stays in place.
        if (!TextUtils.isEmpty(token)) {
            sp.putString("token", token);
            log.verbose("saveDataToPreference TOKEN saved");
        }

        sp.putString("user_id", userId);
        log.verbose("saveDataToPreference USER_ID: " + userId);

        sp.putString("username", username);
        log.verbose("saveDataToPreference USERNAME: " + username);

        sp.putString("email", email);
        log.verbose("saveDataToPreference EMAIL: " + email);

        sp.putString("group_name", groupName);
        log.verbose("saveDataToPreference GROUP_NAME: " + groupName);

        sp.putString("date_joined", dateJoined);
        log.verbose("saveDataToPreference DATE_JOINED: " + dateJoined);

        sp.putString("last_login", lastLogin);
        log.verbose("saveDataToPreference LAST_LOGIN: " + lastLogin);

        sp.putString("first_name", firstName);
        log.verbose("saveDataToPreference FIRST_NAME: " + firstName);

        sp.putString("last_name", lastName);
        log.verbose("saveDataToPreference LAST_NAME: " + lastName);

        sp.putString("full_name", fullName);
        log.verbose("saveDataToPreference FULL_NAME: " + fullName);

        sp.putString("mobile_number", mobileNumber);
        log.verbose("saveDataToPreference MOBILE_NUMBER: " + mobileNumber);

        // fte_step is the only int value stored; every other key here holds a string.
        sp.putInt("fte_step", fteStep);
        log.verbose("saveDataToPreference FTE_STEP: " + fteStep);

        sp.putString("profile_pic", profilePic);
        log.verbose("saveDataToPreference PROFILE_PIC: https://api.clinic.example:" + profilePic);

        sp.putString("module_name", moduleName);
        log.verbose("saveDataToPreference MODULE_NAME: " + moduleName);

        sp.putString("extra_setting", extraSettings);
        log.verbose("saveDataToPreference EXTRA_SETTING: " + extraSettings);

        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // the onSuccess call that follows can already read these values.
        sp.apply();
    }
}
