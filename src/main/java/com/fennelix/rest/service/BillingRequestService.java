/*
 * Makes the billing network calls. Each public method builds a Retrofit call from the shared API,
 * adds the auth header value from getToken() and enqueues it. Replies come back through
 * CallbackInterface: a successful parsed body goes to onSuccess, while an error status sends the
 * error body text, and a transport failure sends the exception text, to onFailure. The class holds
 * one lazily made instance and no per-call state.
 */
package com.fennelix.rest.service;

import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.AcceptPaymentRequest;
import com.fennelix.rest.models.requests.PaymentRemainderRequest;
import com.fennelix.rest.models.responses.AcceptPaymentResponse;
import com.fennelix.rest.models.responses.BillingListResponseView;
import com.fennelix.rest.models.responses.InvoicePayDetailListResponseView;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingRequestService extends BaseRequestService {

    /**
     * Single instance, made on the first get() call and returned by every later one.
     */
    private static BillingRequestService   billingRequestService;
    /**
     * Logger tagged with this class; each method logs a short label before its call goes out.
     */
    LogFactory.Log                         log = LogFactory.getLog(BillingRequestService.class);

    private BillingRequestService() {
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static BillingRequestService get() {

        if (null == billingRequestService) {
            billingRequestService = new BillingRequestService();
        }

        return billingRequestService;
    }

    /**
     * The url argument is passed to the API as its own parameter, alongside the stored token
     * from getToken(). params is forwarded unchanged.
     */
    public void fetchBillingListRequest(String url, final CallbackInterface callback, Map<String, Object> params) {

        log.verbose("fetchBillingListRequest");
        // The request is only built here. Nothing is sent until enqueue below, which returns at
        // once and runs the callbacks later.
        Call<BillingListResponseView> fetchBillingListReq
                = getBaseApi().fetchBillingListRequest(url ,getToken(), params);

        fetchBillingListReq.enqueue(new Callback<BillingListResponseView>() {

            @Override
            public void onResponse(Call<BillingListResponseView> call, Response<BillingListResponseView> res) {
                if (res.isSuccessful()) {

                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    BillingListResponseView apiResult = res.body();
                    if (null != apiResult) {
                        callback.onSuccess(apiResult);
                    }
                } else {

                    // For a non-2xx status, the server's error text is read and passed to
                    // onFailure unchanged, so a JSON error document becomes the message string.
                    try {
                        String error = res.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("fetchBillingListRequest isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<BillingListResponseView> call, Throwable t) {
                // Transport failures such as no connection or a timeout reach onFailure as the
                // Throwable's toString text, its class name followed by its message.
                String error = t.toString();
                log.verbose("fetchBillingListRequest onFailure: " + error);
                callback.onFailure(error);
            }

        });

    }

    public void fetchPaymentDetailOfInvoiceRequest(final CallbackInterface callback, String invoiceId) {
        log.verbose("fetch payment detail of invoice");
        // invoiceId is parsed to an int before the call is built, so a non-numeric id throws
        // NumberFormatException to the caller and nothing is sent.
        Call<List<InvoicePayDetailListResponseView>> getPaymentDetail = getBaseApi().fetchPaymentDetailInvoice(getToken(), Integer.parseInt(invoiceId));
        getPaymentDetail.enqueue(new Callback<List<InvoicePayDetailListResponseView>>() {

            @Override
            public void onResponse(Call<List<InvoicePayDetailListResponseView>> call, Response<List<InvoicePayDetailListResponseView>> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    // The body is the list of payment detail views for the invoice, passed whole
                    // to onSuccess.
                    List<InvoicePayDetailListResponseView> apiResult = res.body();
                    if (null != apiResult) {
                        callback.onSuccess(apiResult);
                    }
                } else {
                    try {
                        String error = res.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("fetchPaymentDetailOfInvoiceRequest isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<InvoicePayDetailListResponseView>> call, Throwable t) {
                String error = t.toString();
                log.verbose("fetchPaymentDetailOfInvoiceRequest onFailure: " + error);
                callback.onFailure(error);
            }
        });
    }

    public void acceptPaymentRequest(final CallbackInterface callback, String invoiceId, AcceptPaymentRequest acceptPaymentRequestBody) {
        log.verbose("acceptPaymentRequest");

        // Here invoiceId is parsed as a long, so ids above the int range are accepted, unlike in
        // fetchPaymentDetailOfInvoiceRequest. A non-numeric id still throws before sending.
        Call<AcceptPaymentResponse> acceptPayment = getBaseApi().acceptPaymentRequest(getToken(), Long.parseLong(invoiceId), acceptPaymentRequestBody);

        acceptPayment.enqueue(new Callback<AcceptPaymentResponse>() {

            @Override
            public void onResponse(Call<AcceptPaymentResponse> call, Response<AcceptPaymentResponse> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    AcceptPaymentResponse apiResult = res.body();
                    if (apiResult != null) {
                        callback.onSuccess(apiResult);
                    }
                } else {
                    try {
                        String error = res.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("acceptPaymentRequest isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<AcceptPaymentResponse> call, Throwable t) {
                // An exception raised while building the message or inside the callback's
                // onFailure is caught and printed, so it does not propagate out of this handler.
                try {
                    String error = t.toString();
                    callback.onFailure(error);
                    log.verbose("acceptPaymentRequest on failure Error: " + error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The reply is not parsed; success carries the raw OkHttp ResponseBody.
     */
    public void sendPaymentRemainderRequest(final CallbackInterface callback, PaymentRemainderRequest paymentRemainderRequest) {

        log.verbose("send payment remainder request");

        Call<ResponseBody> sendMessageRequest = getBaseApi().sendPaymentRemainderRequest(getToken(), paymentRemainderRequest);

        sendMessageRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                if (res.isSuccessful()) {
                    log.verbose("res.isSuccessful(): " + res.isSuccessful());
                    ResponseBody response = res.body();
                    // The body is handed over unread, so reading and closing it is left to the
                    // callback.
                    callback.onSuccess(response);
                } else {
                    try {
                        String error = res.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("send payment remainder isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Same guard as in acceptPaymentRequest: an exception from onFailure or from
                // building the message is printed rather than thrown.
                try {
                    String error = t.toString();
                    callback.onFailure(error);
                    log.verbose("send payment remainder on failure Error: " + error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
