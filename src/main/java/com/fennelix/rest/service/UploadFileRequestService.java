/*
 * Uploads images as multipart JPEG parts and then records the server-side paths through separate
 * update calls, reporting each outcome asynchronously to a CallbackInterface. Each upload decodes
 * the file at a local path into a Bitmap and re-encodes it in memory as JPEG at quality 70. It
 * then sends those bytes together with a text/plain part that names the upload. On success, the
 * single-file uploads hand back the parsed UploadFileResponse and the list upload hands back only
 * its data list. The two update methods read the raw body as JSON and decide success from its
 * status field. Callers share one lazily created instance obtained through get().
 */
package com.fennelix.rest.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fennelix.log.LogFactory;
import com.fennelix.models.AddPrescriptionPhotoModel;
import com.fennelix.rest.models.requests.DoctorRequest;
import com.fennelix.rest.models.responses.UploadFileResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadFileRequestService extends BaseRequestService {

    /**
     * Set on the first get() call and reused by every later one.
     */
    private static UploadFileRequestService uploadFileRequestService;

    LogFactory.Log log = LogFactory.getLog(UploadFileRequestService.class);

    /**
     * Private so that instances come only from get().
     */
    private UploadFileRequestService() {

    }

    public static UploadFileRequestService get() {
        if (uploadFileRequestService == null) {
            uploadFileRequestService = new UploadFileRequestService();
        }
        return uploadFileRequestService;
    }

    /**
     * Uploads a profile picture. The name part is always the literal "profile", and the local file
     * path is sent as the multipart filename.
     */
    public void uploadProfileRequest(final CallbackInterface callbackInterface, String filePath) {
        log.verbose("uploadProfileRequest filePath: " + filePath);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The image is re-encoded as JPEG whatever format BitmapFactory decoded, so the image/jpeg
        // type declared below matches the bytes. Quality 70 gives up some detail to make the
        // payload smaller.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
        // The file goes in the form field "upload", and the server receives the full local path as
        // the filename.
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("upload", filePath, RequestBody.create(MediaType.parse("image/jpeg"), bos.toByteArray()));
        RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), "profile");
        // The file part and the name part go to the same endpoint that uploadFileRequest uses, so
        // the server can tell the two apart only by the name value.
        getBaseApi().uploadFileRequest(getToken(), fileToUpload, filename).enqueue(new Callback<UploadFileResponse>() {
            @Override
            public void onResponse(Call<UploadFileResponse> call, Response<UploadFileResponse> response) {
                if (response.isSuccessful()) {
                    log.verbose("uploadFileResponseViewCall onResponse ");
                    UploadFileResponse uploadFileResponse = response.body();
                    // A 2xx reply can still be a logical failure. The status is compared with
                    // "success" ignoring case, and any other status sends the server's message to
                    // onFailure.
                    if (uploadFileResponse.status.equalsIgnoreCase("success")) {
                        callbackInterface.onSuccess(uploadFileResponse);
                    } else {
                        callbackInterface.onFailure(uploadFileResponse.message);
                    }
                } else {
                    // If reading the error body throws, only the stack trace is printed and the
                    // caller gets no callback.
                    try {
                        String error = response.errorBody().string();
                        callbackInterface.onFailure(error);
                        log.verbose("uploadFile isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<UploadFileResponse> call, Throwable t) {
                // Covers connection and conversion errors, and the caller receives the Throwable's
                // toString().
                String failureMsg = t.toString();
                log.verbose("uploadFile onFailure: " + failureMsg);
                callbackInterface.onFailure(failureMsg);
            }
        });
    }

    /**
     * Works like uploadProfileRequest, except that the caller chooses the name part and a file
     * that cannot be decoded is reported before any request is made.
     */
    public void uploadFileRequest(final CallbackInterface callbackInterface, String filePath, final String name) {
        log.verbose("uploadFileRequest filePath: " + filePath);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // decodeFile returns null for a missing file or an unsupported format. Returning here
        // means no network call is made and onFailure is called exactly once.
        if (bitmap == null) {
            callbackInterface.onFailure("Unable to decode file: " + filePath);
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);

        // The type is fixed because compress above always writes JPEG, whatever the source file's
        // extension.
        String mimeType = "image/jpeg";
        log.verbose("MimeType: " + mimeType);

        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("upload", filePath, RequestBody.create(MediaType.parse(mimeType), bos.toByteArray()));
        RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), name);
        // The response handling below is the same as in uploadProfileRequest.
        getBaseApi().uploadFileRequest(getToken(), fileToUpload, filename).enqueue(new Callback<UploadFileResponse>() {
            @Override
            public void onResponse(Call<UploadFileResponse> call, Response<UploadFileResponse> response) {
                if (response.isSuccessful()) {
                    log.verbose("uploadFileResponseViewCall onResponse ");
                    UploadFileResponse uploadFileResponse = response.body();
                    if (uploadFileResponse.status.equalsIgnoreCase("success")) {
                        callbackInterface.onSuccess(uploadFileResponse);
                    } else {
                        callbackInterface.onFailure(uploadFileResponse.message);
                    }
                } else {
                    try {
                        String error = response.errorBody().string();
                        callbackInterface.onFailure(error);
                        log.verbose("uploadFile isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<UploadFileResponse> call, Throwable t) {
                String failureMsg = t.toString();
                log.verbose("uploadFile onFailure: " + failureMsg);
                callbackInterface.onFailure(failureMsg);
            }
        });
    }

    /**
     * Sends every image in one multipart request, with one part per list entry and a single shared
     * name part. A null or empty list still sends the request, with no file parts.
     */
    public void uploadPrescriptionListRequest(final CallbackInterface callbackInterface, List<AddPrescriptionPhotoModel> prescriptionList, final String name) {
        log.verbose("uploadPrescriptionListRequest");

        List<MultipartBody.Part> parts = new ArrayList<>();
        if (prescriptionList != null && !prescriptionList.isEmpty()) {
            // Each field name is the file path plus "_" and the index, so the second entry at path
            // p becomes field "p_1". This keeps field names distinct even when the same path
            // appears twice.
            for (int i = 0; i < prescriptionList.size(); i++) {
                AddPrescriptionPhotoModel model = prescriptionList.get(i);
                Bitmap bitmap = BitmapFactory.decodeFile(model.getFilePath());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // As in the single uploads, each image is re-encoded as JPEG at quality 70 into
                // its own buffer, so memory use grows with the number of images held before
                // sending.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);

                String mimeType = "image/jpeg";
                log.verbose("MimeType: " + mimeType);
                RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), bos.toByteArray());
                MultipartBody.Part body = MultipartBody.Part.createFormData(model.getFilePath() + "_" + i, model.getFilePath(), requestBody);
                parts.add(body);
            }
        }

        // The name part is added once for the whole batch, not once per file.
        RequestBody filename = RequestBody.create(MediaType.parse("text/plain"), name);
        // Unlike the single uploads, this uses the multiple-file endpoint, which takes the list of
        // parts.
        getBaseApi().uploadMultipleFileRequest(getToken(), parts, filename).enqueue(new Callback<UploadFileResponse>() {
            @Override
            public void onResponse(Call<UploadFileResponse> call, Response<UploadFileResponse> response) {
                if (response.isSuccessful()) {
                    log.verbose("uploadFileResponseViewCall onResponse ");
                    UploadFileResponse uploadFileResponse = response.body();
                    if (uploadFileResponse.status.equalsIgnoreCase("success")) {
                        // The caller receives only getDataList() rather than the whole response,
                        // unlike the single-file uploads.
                        callbackInterface.onSuccess(uploadFileResponse.getDataList());
                    } else {
                        callbackInterface.onFailure(uploadFileResponse.message);
                    }
                } else {
                    try {
                        String error = response.errorBody().string();
                        callbackInterface.onFailure(error);
                        log.verbose("uploadFile isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<UploadFileResponse> call, Throwable t) {
                String failureMsg = t.toString();
                log.verbose("uploadFile onFailure: " + failureMsg);
                callbackInterface.onFailure(failureMsg);
            }
        });
    }

    /**
     * Sends the server where an uploaded file is stored. The reply is taken as a raw body and
     * parsed here as JSON rather than by a converter.
     */
    public void updateUploadedPathToServer(final CallbackInterface callbackInterface, DoctorRequest.UpdateFileRequest updateFileRequest) {
        log.verbose("updateUploadedPathToServer updateFileRequest: " + updateFileRequest);
        getBaseApi().updateFilePathToServerRequest(getToken(), updateFileRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    log.verbose("updateUploadedPathToServer onResponse ");
                    ResponseBody doctorProfile = response.body();
                    // An unknown length (-1) passes this check, so only a body declared as zero
                    // length is skipped before parsing.
                    if (doctorProfile.contentLength() != 0) {
                        try {
                            // string() consumes the body, so it can be read only once.
                            String stringResponse = doctorProfile.string();
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            // An object with no keys is not examined further.
                            if (jsonObject.length() != 0) {
                                String status = jsonObject.optString("status");
                                // This comparison is case-sensitive, unlike the one in the upload
                                // callbacks. optString returns an empty string when the status key
                                // is missing, so a missing status also ends in onFailure with the
                                // message field.
                                if (status.equals("success")) {
                                    callbackInterface.onSuccess(jsonObject);
                                } else {
                                    String message = jsonObject.optString("message");
                                    callbackInterface.onFailure(message);
                                }
                            }
                        } catch (Exception e) {
                            // Read errors from string() and parse errors from JSONObject both end
                            // here with only a stack trace.
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        String error = response.errorBody().string();
                        callbackInterface.onFailure(error);
                        log.verbose("updateUploadedPathToServer isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Covers connection failures, and the caller receives the Throwable's toString().
                String failureMsg = t.toString();
                log.verbose("updateUploadedPathToServer onFailure: " + failureMsg);
                callbackInterface.onFailure(failureMsg);
            }
        });
    }

    /**
     * Uses the same JSON status handling as updateUploadedPathToServer, but calls the prescription
     * path endpoint.
     */
    public void updatePrescriptionUploadedPath(final CallbackInterface callbackInterface, DoctorRequest.UpdatePrescriptionRequest updatePrescriptionRequest) {
        log.verbose("updatePrescriptionUploadedPath updatePrescriptionRequest: " + updatePrescriptionRequest);
        getBaseApi().updatePrescriptionPathToServer(getToken(), updatePrescriptionRequest).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    log.verbose("updateUploadedPathToServer onResponse ");
                    ResponseBody doctorProfile = response.body();
                    // As above, only a body declared as zero length skips parsing. A body of
                    // unknown length is read and parsed.
                    if (doctorProfile.contentLength() != 0) {
                        try {
                            String stringResponse = doctorProfile.string();
                            JSONObject jsonObject = new JSONObject(stringResponse);
                            if (jsonObject.length() != 0) {
                                String status = jsonObject.optString("status");
                                // The match is case-sensitive "success", and any other or missing
                                // status sends the message field to onFailure.
                                if (status.equals("success")) {
                                    callbackInterface.onSuccess(jsonObject);
                                } else {
                                    String message = jsonObject.optString("message");
                                    callbackInterface.onFailure(message);
                                }
                            }
                        } catch (Exception e) {
                            // Read and JSON parse errors are only printed here.
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // The server's error body is passed to the caller as it is. If reading it
                        // throws, the catch below only prints the stack trace.
                        String error = response.errorBody().string();
                        callbackInterface.onFailure(error);
                        log.verbose("updatePrescriptionUploadedPath isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Covers connection and conversion errors, and the caller receives the Throwable's
                // toString().
                String failureMsg = t.toString();
                log.verbose("updatePrescriptionUploadedPath onFailure: " + failureMsg);
                callbackInterface.onFailure(failureMsg);
            }
        });
    }
}
