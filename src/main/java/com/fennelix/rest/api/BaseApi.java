/*
 * Declares the app's REST endpoints for Retrofit, which turns each method into a Call that sends
 * nothing until it is executed or enqueued. Paths are relative, so they are appended to the base
 * URL set in ApiFactory. @Body objects go out as JSON through the Gson converter, and typed
 * responses come back parsed, while ResponseBody results leave parsing to the caller. Most calls
 * take the Authorization header as an argument, so callers supply it per request; the login,
 * settings, sign-up, verify, password-recovery and version-check calls take none.
 */
package com.fennelix.rest.api;

import com.fennelix.rest.models.requests.AcceptPaymentRequest;
import com.fennelix.rest.models.requests.AppointmentRequest;
import com.fennelix.rest.models.requests.CreateInvoiceRequest;
import com.fennelix.rest.models.requests.DentalLabUpdateDataRequest;
import com.fennelix.rest.models.requests.DoctorRequest;
import com.fennelix.rest.models.requests.GCMTokenRequest;
import com.fennelix.rest.models.requests.HealthCenterInfoUpdateRequest;
import com.fennelix.rest.models.requests.LoginRequest;
import com.fennelix.rest.models.requests.PatientRequest;
import com.fennelix.rest.models.requests.PaymentRemainderRequest;
import com.fennelix.rest.models.requests.SignUpRequest;
import com.fennelix.rest.models.responses.AcceptPaymentResponse;
import com.fennelix.rest.models.responses.Appointment;
import com.fennelix.rest.models.responses.AppointmentResponse;
import com.fennelix.rest.models.responses.AppointmentsResponse;
import com.fennelix.rest.models.responses.BillingListResponseView;
import com.fennelix.rest.models.responses.ClinicListResponseView;
import com.fennelix.rest.models.responses.CreateNewPatientResponse;
import com.fennelix.rest.models.responses.DentalLabOrderListResponse;
import com.fennelix.rest.models.responses.DoctorListResponseView;
import com.fennelix.rest.models.responses.DoctorProfileSettingResponse;
import com.fennelix.rest.models.responses.HealthCenterAttachedToDoctorResponseView;
import com.fennelix.rest.models.responses.HealthCenterDetailResponse;
import com.fennelix.rest.models.responses.InvoiceDetailResponse;
import com.fennelix.rest.models.responses.InvoicePayDetailListResponseView;
import com.fennelix.rest.models.responses.PatientFilterResponse;
import com.fennelix.rest.models.responses.PatientsResponse;
import com.fennelix.rest.models.responses.ResponseViews;
import com.fennelix.rest.models.responses.SpecializationResponseView;
import com.fennelix.rest.models.responses.UpdateDentalOrderDataResponse;
import com.fennelix.rest.models.responses.UpdateProfilePicResponse;
import com.fennelix.rest.models.responses.UploadFileResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Created by Retrofit in ApiFactory; one proxy instance serves all the calls below.
 */
public interface BaseApi {
    /**
     * Login posts credentials as JSON with no Authorization header.
     */
    @POST("login/")
    Call<ResponseViews.LoginDataResponse> generateLoginData(@Body LoginRequest.LoginRequestBody loginDataBody);


    /**
     * Shares its path with clinicRequest below; the two differ only in the model the JSON is
     * parsed into.
     */
    @GET("doc/api/Doctor/healthCenters")
    Call<HealthCenterAttachedToDoctorResponseView> getAttachedHealthCentersToDoctor(
            @Header("Authorization") String authHeaderString);

    /**
     * Authenticated by an API_KEY query parameter instead of the Authorization header.
     */
    @GET("lk/settings")
    Call<SpecializationResponseView> fetchSpecializationListRequest(@Query("API_KEY") String apiKey);

    /**
     * Returns the raw body, so the caller decides how to read the server's answer.
     */
    @POST("doc/api/Doctor/specialization")
    Call<ResponseBody> saveSpecializationRequest(@Header("Authorization") String authHeaderString,
                                                 @Body DoctorRequest.SaveSpecializationRequest specializationRequest);

    /**
     * POST targets healthCenter without a trailing slash; updateHealthCenterInfo uses PUT on the
     * slash-terminated path, which is a distinct URL.
     */
    @POST("doc/api/Doctor/healthCenter")
    Call<ResponseViews.CommonResponse> createHealthCenterRequest(
            @Header("Authorization") String authorizationToken,
            @Body SignUpRequest.CreateHealthCenterRequestBody healthCenterRequestBody);

    /**
     * Posts the schedule body for a health center as JSON.
     */
    @POST("doc/api/Appointment/schedules")
    Call<ResponseViews.CommonResponse> createTimeScheduleForHCRequest(
            @Header("Authorization") String authorizationToken,
            @Body SignUpRequest.CreateTimeScheduleForHCRequestBody timeScheduleForHCRequestBody);

    /**
     * Registers the device push token; the raw response body is left to the caller.
     */
    @POST("api/push/")
    Call<ResponseBody> registerGCMTokenToServer(@Header("Authorization") String authorizationToken,
                                                @Body GCMTokenRequest gcmTokenRequest);

    /**
     * This GET and the PUT in updateDoctorSetting share this path; both parse into
     * DoctorProfileSettingResponse.
     */
    @GET("doc/api/Doctor/profile")
    Call<DoctorProfileSettingResponse> getDoctorProfile(
            @Header("Authorization") String authorizationToken);

    /**
     * The response is a top-level JSON array, parsed into a List.
     */
    @GET("lk/healthcenters/doctors")
    Call<List<DoctorListResponseView>> fetchDoctorRequest(
            @Header("Authorization") String authorizationToken);

    @PUT("doc/api/Doctor/profile")
    Call<DoctorProfileSettingResponse> updateDoctorSetting(@Header("Authorization") String authorizationToken,
                                                           @Body DoctorRequest.UpdateDoctorSettingsRequest data);

    /**
     * The picture goes inside a JSON body, unlike the multipart uploads below.
     */
    @PUT("doc/api/Doctor/profilePicture")
    Call<UpdateProfilePicResponse> updateProfilePicRequest(@Header("Authorization") String authorizationToken,
                                                           @Body DoctorRequest.UpdateDoctorProfilePicRequest data);

    /**
     * No parameters or headers: the current version is fetched without credentials and returned
     * raw.
     */
    @GET("lk/app/current-version/")
    Call<ResponseBody> checkForUpdateAppRequest();

    @PUT("doc/api/Doctor/healthCenter/")
    Call<HealthCenterDetailResponse> updateHealthCenterInfo(@Header("Authorization") String authorizationToken,
                                                            @Body HealthCenterInfoUpdateRequest data);

    /**
     * Paged listing: page 2 with limit 20 gives doc/api/Doctor/patients?page=2&limit=20.
     */
    @GET("doc/api/Doctor/patients")
    Call<PatientsResponse> fetchPatientListRequest(@Header("Authorization") String authorizationToken,
                                                   @Query("page") int page,
                                                   @Query("limit") int limit);

    /**
     * Same path as the paged list but with a key query instead, parsed into a different model.
     */
    @GET("doc/api/Doctor/patients")
    Call<PatientFilterResponse> fetchPatientFilteredList(@Header("Authorization") String authorizationToken,
                                                         @Query("key") String key);

    /**
     * Creates a patient via POST; the matching PUT below targets the same path.
     */
    @POST("doc/api/Doctor/patient")
    Call<CreateNewPatientResponse> createNewPatientRequest(@Header("Authorization") String authorizationToken,
                                                           @Body PatientRequest.CreateNewPatientRequestBody data);

    @PUT("doc/api/Doctor/patient")
    Call<ResponseBody> updatePatientDetailRequest(@Header("Authorization") String authorizationToken,
                                                  @Body PatientRequest.UpdatePatientDetailRequestBody data);

    /**
     * Multipart upload: the file part carries its own form name and filename in its headers, while
     * uploadFor is sent as a form field with that name.
     */
    @POST("doc/upload")
    @Multipart
    Call<UploadFileResponse> uploadFileRequest(@Header("Authorization") String authorizationToken,
                                               @Part MultipartBody.Part file,
                                               @Part("uploadFor") RequestBody type);

    /**
     * Posts file details as JSON; no file bytes are sent here.
     */
    @POST("doc/api/Doctor/sharedResource")
    Call<ResponseBody> updateFilePathToServerRequest(@Header("Authorization") String authorizationToken,
                                                     @Body DoctorRequest.UpdateFileRequest data);

    /**
     * Like updateFilePathToServerRequest but for prescriptions, with its own request model.
     */
    @POST("doc/api/Doctor/prescription")
    Call<ResponseBody> updatePrescriptionPathToServer(@Header("Authorization") String authorizationToken,
                                                      @Body DoctorRequest.UpdatePrescriptionRequest data);

    /**
     * Retrofit omits null query values, so callers can leave out doctorId or hcId by passing null.
     */
    @GET("doc/api/Appointment/doctorAppointments")
    Call<AppointmentsResponse> fetchAppointmentListRequest(@Header("Authorization") String authorizationToken,
                                                           @Query("doctorId") String doctorId,
                                                           @Query("fromDate") String fromDate,
                                                           @Query("toDate") String toDate,
                                                           @Query("page") int page,
                                                           @Query("hcId") String hcId);

    /**
     * Overload of the call above that adds a status filter; both hit the same endpoint.
     */
    @GET("doc/api/Appointment/doctorAppointments")
    Call<AppointmentsResponse> fetchAppointmentListRequest(@Header("Authorization") String authorizationToken,
                                                           @Query("doctorId") String doctorId,
                                                           @Query("fromDate") String fromDate,
                                                           @Query("toDate") String toDate,
                                                           @Query("page") int page,
                                                           @Query("hcId") String hcId,
                                                           @Query("status") String status);


    /**
     * Sends every Part in the list within one multipart request to the same path as
     * uploadFileRequest.
     */
    @Multipart
    @POST("doc/upload")
    Call<UploadFileResponse> uploadMultipleFileRequest(@Header("Authorization") String authorizationToken,
                                                       @Part List<MultipartBody.Part> file,
                                                       @Part("uploadFor") RequestBody type);


    /**
     * hcIds is sent as one string, so callers format any list of ids themselves.
     */
    @GET("doc/api/Appointment/patientAppointments")
    Call<AppointmentsResponse> fetchPatientAppointments(@Header("Authorization") String authorizationToken,
                                                        @Query("patId") long patId,
                                                        @Query("hcIds") String hcIds);

    /**
     * Returns the raw history body; parsing is the caller's job.
     */
    @GET("doc/api/Doctor/patientHistory")
    Call<ResponseBody> getLastVisitDatePatientRequest(@Header("Authorization") String authorizationToken,
                                                      @Query("patId") long patId);

    /**
     * PUT with the status change in the body, parsed into AppointmentResponse.
     */
    @PUT("doc/api/Appointment/status")
    Call<AppointmentResponse> updateAppointmentStatus(@Header("Authorization") String authorizationToken,
                                                      @Body AppointmentRequest.UpdateStatusRequestBody updateStatusRequestBody);

    /**
     * Each list element becomes its own parameter: ids [3, 7] give
     * doctorHealthCentreIds=3&doctorHealthCentreIds=7; tzoffset is sent as the given integer.
     */
    @GET("lk/api/Appt/slots")
    Call<ResponseBody> fetchNewAppointmentTimeSlotsRequest(@Header("Authorization") String authorizationToken,
                                                           @Query("fromDate") String fromDate,
                                                           @Query("toDate") String toDate,
                                                           @Query("doctorHealthCentreIds") List<Integer> ids,
                                                           @Query("tzoffset") int tzoffset);

    /**
     * Creation uses POST; rescheduleAppointmentRequest uses PUT on the same path.
     */
    @POST("doc/api/Appointment/appointment")
    Call<AppointmentResponse> createAppointmentRequest(@Header("Authorization") String authorizationToken,
                                                       @Body AppointmentRequest.CreateAppointmentRequestBody createAppointmentRequestBody);

    /**
     * Sends a full Appointment model, serialized by Gson, as the reschedule body.
     */
    @PUT("doc/api/Appointment/appointment")
    Call<ResponseBody> rescheduleAppointmentRequest(@Header("Authorization") String authorizationToken,
                                                    @Body Appointment rescheduleRequest);

    /**
     * Booleans become the text true or false in the query, for example onlyUrl=true.
     */
    @GET("prescription")
    Call<ResponseBody> fetchPrescriptionDownloadUrl(@Header("Authorization") String authorizationToken,
                                                    @Query("id") long id,
                                                    @Query("onlyUrl") boolean onlyUrl);

    /**
     * Here the health-centre ids go as a single string, unlike the repeated list in
     * fetchNewAppointmentTimeSlotsRequest.
     */
    @GET("doc/api/Doctor/prescriptions")
    Call<ResponseViews.FetchRxListResponse> fetchRxListRequest(@Header("Authorization") String authorizationToken,
                                                               @Query("patId") long patientId,
                                                               @Query("doctorHealthCentreIds") String clinicList);

    /**
     * Needs the Authorization header, unlike forgetPasswordRequest and resetPasswordRequest.
     */
    @PUT("password")
    Call<ResponseViews.CommonResponse> changePasswordRequest(@Header("Authorization") String authorizationToken,
                                                             @Body LoginRequest.ChangePasswordRequestBody data);

    /**
     * Posts no body, just the Authorization header.
     */
    @POST("logout")
    Call<ResponseBody> logoutRequest(@Header("Authorization") String authorizationToken);

    /**
     * The patId argument is sent under the query name sharedFor.
     */
    @GET("doc/api/Doctor/sharedResources")
    Call<ResponseViews.FetchDocListResponse> fetchDocListRequest(@Header("Authorization") String authorizationToken,
                                                                 @Query("sharedFor") long patId);

    @GET
    Call<ResponseBody> fetchDocumentDownloadUrlRequest(@Header("Authorization") String authorizationToken,
                                                       @Url String file);


    /**
     * Password-recovery posts are sent without an Authorization header.
     */
    @POST("forgetPassword")
    Call<ResponseViews.ForgetPasswordResponse> forgetPasswordRequest(@Body LoginRequest.ForgetPasswordRequestBody data);

    @POST("resetPassword")
    Call<ResponseViews.ResetPasswordResponse> resetPasswordRequest(@Body LoginRequest.ResetPasswordRequestBody data);

    /**
     * Sign-up and verifySignUpOTP post JSON without an Authorization header and parse into
     * CommonResponse.
     */
    @POST("signup")
    Call<ResponseViews.CommonResponse> generateSignUpRequest(@Body SignUpRequest.SignUpRequestBody data);

    @POST("verify")
    Call<ResponseViews.CommonResponse> verifySignUpOTP(@Body SignUpRequest.VerifySignUpOTPRequestBody data);

    /**
     * Both token_validate calls parse into the same model as login; the staff variant adds a
     * staffToken query.
     */
    @GET("token_validate")
    Call<ResponseViews.LoginDataResponse> isAuthenticatedRequest(@Header("Authorization") String authorizationToken);

    /**
     * A null staffToken is omitted, which makes the request identical to isAuthenticatedRequest.
     */
    @GET("token_validate")
    Call<ResponseViews.LoginDataResponse> isAuthenticatedStaffRequest(@Header("Authorization") String authorizationToken,
                                                                      @Query("staffToken") String staffToken);

    @GET("doc/api/Doctor/healthCenters")
    Call<ClinicListResponseView> clinicRequest(@Header("Authorization") String authorizationToken);

    /**
     * Path values are converted with toString and encoded, so invoiceId 42 gives
     * api/bl/invoices/42/payments/; the response is a JSON array.
     */
    @GET("api/bl/invoices/{invoiceId}/payments/")
    Call<List<InvoicePayDetailListResponseView>> fetchPaymentDetailInvoice(@Header("Authorization") String authorizationToken,
                                                                           @Path("invoiceId") int invoiceId);

    /**
     * The value passed as invoiceId fills the {invoiceId} segment.
     */
    @POST("api/bl/invoices/{invoiceId}/payments/")
    Call<AcceptPaymentResponse> acceptPaymentRequest(@Header("Authorization") String authorizationToken,
                                                     @Path("invoiceId") long invoiceId,
                                                     @Body AcceptPaymentRequest body);


    /**
     * Takes the full URL and a query map; each map entry becomes a parameter, so {page=1} appends
     * page=1.
     */
    @GET
    Call<BillingListResponseView> fetchBillingListRequest(@Url String url,
                                                          @Header("Authorization") String authorizationToken,
                                                          @QueryMap Map<String, Object> params);

    /**
     * The id is a String here and is inserted into the path as given, after encoding.
     */
    @GET("api/bl/invoices/{invoiceId}")
    Call<InvoiceDetailResponse> getInvoiceDetailRequest(@Header("Authorization") String authorizationToken,
                                                        @Path("invoiceId") String invoiceId);

    /**
     * The trailing slashes are part of these api/bl paths and are sent as written.
     */
    @GET("api/bl/invoices/count/")
    Call<ResponseBody> getInvoiceIdRequest(@Header("Authorization") String authorizationToken);

    /**
     * Returns the raw body, so the created invoice is not parsed into a model here.
     */
    @POST("api/bl/invoices/")
    Call<ResponseBody> createInvoiceRequest(@Header("Authorization") String authorizationToken,
                                            @Body CreateInvoiceRequest invoiceRequest);

    @GET
    Call<DentalLabOrderListResponse> getDentalOrderList(@Header("Authorization") String authorizationToken,
                                                        @Url String url,
                                                        @QueryMap Map<String, Object> params);


    /**
     * labOrderId fills the path segment before /status; the update itself travels in the JSON
     * body.
     */
    @PUT("dentist/lab_order/{labOrderId}/status")
    Call<UpdateDentalOrderDataResponse> updateDentalOrderData(@Header("Authorization") String authorizationToken,
                                                              @Path("labOrderId") String labOrderId,
                                                              @Body DentalLabUpdateDataRequest labOrderUpdateRequest);

    /**
     * Combines a path value and a query: docHcId 5 and product_id 9 give
     * api/inv/stock/5/available/?product_id=9.
     */
    @GET("api/inv/stock/{docHcId}/available/")
    Call<ResponseBody> getProductInventoryRequest(@Header("Authorization") String authorizationToken,
                                                  @Path("docHcId") String docHcId,
                                                  @Query("product_id") String productId);

    /**
     * Raw response; the reminder details go in the JSON body.
     */
    @POST("api/bl/invoices/reminder/")
    Call<ResponseBody> sendPaymentRemainderRequest(@Header("Authorization") String authorizationToken,
                                                   @Body PaymentRemainderRequest paymentRemainderRequest);

    /**
     * Posts the message request as JSON and returns the raw body.
     */
    @POST("doc/api/Doctor/message")
    Call<ResponseBody> sendMessageToPatientRequest(@Header("Authorization") String authorizationToken,
                                                   @Body PatientRequest.SendMessageToPatientRequest patientRequest);

    /**
     * Retrofit encodes the phone number before placing it in the path, so characters such as a
     * space are percent-encoded.
     */
    @GET("api/patient/mobile/{phoneNumber}")
    Call<ResponseBody> fetchPatientDetailRequestUsingNumber(
            @Header("Authorization") String authorizationToken,
            @Path("phoneNumber") String phoneNumber);
}
