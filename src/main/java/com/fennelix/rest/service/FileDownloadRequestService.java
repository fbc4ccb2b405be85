/*
 * Provides one shared service that asks the server for download URLs of prescriptions and
 * documents. Each method enqueues a call carrying getToken() whose reply is a raw body, reads that
 * body as text, and hands the text to the callback as the URL string. Both use one outcome scheme:
 * a 2xx whose body is not declared empty is success, and a declared-empty body or a non-2xx gives
 * a failure message. Transport errors give the Throwable's text. The document variant first
 * appends a query marker to the URL it is given.
 */
package com.fennelix.rest.service;

import com.fennelix.log.LogFactory;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileDownloadRequestService extends BaseRequestService {


    LogFactory.Log log = LogFactory.getLog(FileDownloadRequestService.class);

    /**
     * Lazily created single instance, built by get() on its first call and returned from then on.
     */
    private static FileDownloadRequestService fileDownloadRequestService;

    private FileDownloadRequestService() {
    }

    public static FileDownloadRequestService get() {
        if (fileDownloadRequestService == null) {
            fileDownloadRequestService = new FileDownloadRequestService();
        }
        return fileDownloadRequestService;
    }


    /**
     * prescriptionId goes straight into the request along with a fixed true argument. The reply
     * body text is passed on as the URL without trimming or validation, so any whitespace or
     * quoting in it reaches the caller.
     */
    public void getPrescriptionDownloadUrl(CallbackInterface callback, long prescriptionId) {

        log.verbose("getPrescriptionDownloadUrl");
        getBaseApi()
                .fetchPrescriptionDownloadUrl(getToken(),prescriptionId, true)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        if (res.isSuccessful()) {
                            log.verbose("res.isSuccessful(): " + res.isSuccessful());
                            ResponseBody resConvertToString = res.body();
                            // contentLength() is -1 when the server declares no length, so such
                            // replies are still read; only a declared length of 0 yields the
                            // generic failure.
                            if (resConvertToString.contentLength() != 0) {
                                log.verbose("response Body ");
                                try {
                                    String downloadUrl = resConvertToString.string();
                                    log.verbose("Url: " +downloadUrl);
                                    callback.onSuccess(downloadUrl);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                callback.onFailure("Something went wrong, please try again later");
                            }
                        } else {
                            // Non-2xx: the error body text becomes the failure message; a failure
                            // to read it is printed, and no callback follows.
                            try {
                                String errorMessage = res.errorBody().string();
                                callback.onFailure(errorMessage);
                                log.verbose("getPrescriptionDownloadUrl isSuccessful Error: " + errorMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        String errorMessage = t.toString();
                        log.verbose("getPrescriptionDownloadUrl onFailure: " + errorMessage);
                        callback.onFailure(errorMessage);
                    }
                });
    }






    /**
     * documentUrl, with ?onlyUrl appended, is what gets passed to the API. For example, docs/42
     * becomes docs/42?onlyUrl, and by string concatenation a null argument becomes null?onlyUrl.
     * The reply body text is the download URL handed to onSuccess.
     */
    public void GetDocumentDownloadUrl(CallbackInterface callback, String documentUrl) {
        log.verbose("GetDocumentDownloadUrl");

        documentUrl=documentUrl+"?onlyUrl";
        getBaseApi()
                .fetchDocumentDownloadUrlRequest(getToken(),documentUrl)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                        if (res.isSuccessful()) {
                            log.verbose("res.isSuccessful(): " + res.isSuccessful());
                            ResponseBody resConvertToString = res.body();
                            // Same length rule as the prescription call: -1 (unknown length) is
                            // read, while 0 fails with the generic message.
                            if (resConvertToString.contentLength() != 0) {
                                log.verbose("response Body ");
                                try {
                                    String downloadUrl = resConvertToString.string();
                                    log.verbose("Url: " +downloadUrl);
                                    callback.onSuccess(downloadUrl);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                callback.onFailure("Something went wrong, please try again later");
                            }
                        } else {
                            try {
                                String errorMessage = res.errorBody().string();
                                callback.onFailure(errorMessage);
                                log.verbose("GetDocumentDownloadUrl isSuccessful Error: " + errorMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        String errorMessage = t.toString();
                        log.verbose("GetDocumentDownloadUrl onFailure: " + errorMessage);
                        callback.onFailure(errorMessage);
                    }
                });
    }

}
