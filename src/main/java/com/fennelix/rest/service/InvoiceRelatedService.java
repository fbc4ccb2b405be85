/*
 * Wraps four invoice and inventory endpoints of the base API, each sending the stored token and
 * reporting back through a CallbackInterface once Retrofit's asynchronous enqueue completes. Two
 * endpoints return raw ResponseBody text, which is handed to onSuccess as a String, and the
 * invoice detail endpoint is deserialized into InvoiceDetailResponse. The product inventory reply
 * is passed to the ParseProductInventory AsyncTask instead, which turns the JSON array into
 * ProductInventoryResponse objects off the main thread and delivers the list through the same
 * callback. A single shared instance is reached through get().
 */
package com.fennelix.rest.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.CreateInvoiceRequest;
import com.fennelix.rest.models.responses.InvoiceDetailResponse;
import com.fennelix.rest.models.responses.ProductInventoryResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvoiceRelatedService extends BaseRequestService {

    LogFactory.Log log = LogFactory.getLog(InvoiceRelatedService.class);

    /**
     * Created lazily by get(); the constructor is private, so get() is the only way to obtain an
     * instance.
     */
    private static InvoiceRelatedService invoiceRelatedService;

    private InvoiceRelatedService() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static InvoiceRelatedService get() {
        if (invoiceRelatedService == null) {
            invoiceRelatedService = new InvoiceRelatedService();
        }
        return invoiceRelatedService;
    }

    /**
     * Fetches an invoice id as plain text; on success the whole body string goes to onSuccess
     * unparsed.
     */
    public void getInvoiceIdRequest(final CallbackInterface callback) {
        log.verbose("getInvoiceIdRequest");
        Call<ResponseBody> request = getBaseApi().getInvoiceIdRequest(getToken());
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    log.verbose("getInvoiceIdRequest onResponse");
                    ResponseBody body = response.body();
                    // A body that reports a content length of zero is treated as failure with a
                    // fixed message; OkHttp's contentLength() returns -1 when the length is
                    // unknown, so such bodies are still read through body.string().
                    if (body.contentLength() != 0) {
                        try {
                            // body.string() reads the whole stream and closes it, so it can be
                            // called only once per response.
                            String responseStr = body.string();
                            log.verbose("response: " + responseStr);
                            callback.onSuccess(responseStr);
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onFailure(e.toString());
                        }
                    } else {
                        callback.onFailure("Something went wrong, please try again later");
                    }
                } else {
                    // Non-2xx replies forward the raw error body text as the failure message; an
                    // IOException while reading it is reported through its toString().
                    try {
                        String error = response.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("getInvoiceIdRequest isSuccessful Error: " + error);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure(e.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called for transport-level failures, such as no connection or a timeout, where
                // no HTTP response exists; the throwable's toString() becomes the message.
                String errorMessage = t.toString();
                log.verbose("getInvoiceIdRequest onFailure errorMessage: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }

    /**
     * Posts the CreateInvoiceRequest as the call body and passes the reply text straight to
     * onSuccess without parsing it.
     */
    public void createInvoiceRequest(final CallbackInterface callback, CreateInvoiceRequest request) {
        log.verbose("createInvoiceRequest");
        Call<ResponseBody> call = getBaseApi().createInvoiceRequest(getToken(), request);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    log.verbose("createInvoiceRequest onResponse");
                    ResponseBody body = response.body();
                    if (body.contentLength() != 0) {
                        try {
                            String responseStr = body.string();
                            log.verbose("invoiceCount: " + responseStr);
                            callback.onSuccess(responseStr);
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onFailure(e.toString());
                        }
                    } else {
                        callback.onFailure("Something went wrong, please try again later");
                    }
                } else {
                    try {
                        String error = response.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("createInvoiceRequest isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String errorMessage = t.toString();
                log.verbose("createInvoiceRequest onFailure errorMessage: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }

    /**
     * Requests inventory for one product at one health centre. Success is reported only after
     * ParseProductInventory has converted the JSON, so here onSuccess receives a List, not a
     * String.
     */
    public void getProductInventoryRequest(final CallbackInterface callback,
                                           String doctorHealthCenterId,
                                           String productId) {
        log.verbose("getProductInventoryRequest");
        Call<ResponseBody> request = getBaseApi().getProductInventoryRequest(getToken(), doctorHealthCenterId, productId);
        request.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    log.verbose("getProductInventoryRequest onResponse");
                    ResponseBody body = response.body();
                    if (body.contentLength() != 0) {
                        try {
                            String responseStr = body.string();
                            log.verbose("responseStr: " + responseStr);
                            // Parsing moves to an AsyncTask; its onPostExecute runs on the main
                            // thread and calls onSuccess from there.
                            new ParseProductInventory(responseStr, callback).execute();
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onFailure(e.toString());
                        }
                    } else {
                        callback.onFailure("Something went wrong, please try again later");
                    }
                } else {
                    try {
                        String error = response.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("getProductInventoryRequest isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String errorMessage = t.toString();
                log.verbose("getInvoiceIdRequest onFailure errorMessage: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }

    /**
     * Retrofit deserializes the reply into InvoiceDetailResponse, so a successful call without a
     * body yields null and is reported as a failure with the fixed message.
     */
    public void getInvoiceDetailRequest(final CallbackInterface callback, String invoiceId) {
        log.verbose("get invoice detail invoiceId: " + invoiceId);
        Call<InvoiceDetailResponse> request =
                getBaseApi().getInvoiceDetailRequest(getToken(), invoiceId);
        request.enqueue(new Callback<InvoiceDetailResponse>() {
            @Override
            public void onResponse(Call<InvoiceDetailResponse> call,
                                   Response<InvoiceDetailResponse> response) {
                if (response.isSuccessful()) {
                    log.verbose("getInvoiceDetailRequest onResponse");
                    InvoiceDetailResponse detail = response.body();
                    if (detail != null) {
                        // The try only guards exceptions thrown by the caller's onSuccess; they
                        // are printed and not passed on to onFailure.
                        try {
                            callback.onSuccess(detail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        callback.onFailure("Something went wrong, please try again later");
                    }
                } else {
                    try {
                        String error = response.errorBody().string();
                        callback.onFailure(error);
                        log.verbose("getInvoiceDetailRequest isSuccessful Error: " + error);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<InvoiceDetailResponse> call, Throwable t) {
                String errorMessage = t.toString();
                log.verbose("getInvoiceDetailRequest onFailure errorMessage: " + errorMessage);
                callback.onFailure(errorMessage);
            }
        });
    }

    /**
     * Converts the inventory JSON array text into ProductInventoryResponse objects in
     * doInBackground and hands the result to the held callback in onPostExecute; as an AsyncTask,
     * each instance can be executed only once.
     */
    private class ParseProductInventory extends AsyncTask<Void, Void,
            List<ProductInventoryResponse>> {

        private final String response;
        private final CallbackInterface callback;

        ParseProductInventory(String response, CallbackInterface callback) {
            this.response = response;
            this.callback = callback;
        }

        @Override
        protected List<ProductInventoryResponse> doInBackground(Void... voids) {

            // For empty input or an empty array this list is returned as is, so the caller gets an
            // empty List rather than null in those cases.
            List<ProductInventoryResponse> list = new ArrayList<>();
            try {
                if (TextUtils.isEmpty(response)) {
                    return list;
                }

                // The reply must be a top-level JSON array; an object or malformed text throws a
                // JSONException, which is caught below, and the method then returns null.
                JSONArray productInventoryArray = new JSONArray(response);
                if (productInventoryArray.length() == 0) {
                    return list;
                }
                for (int i = 0; i < productInventoryArray.length(); i++) {
                    // getJSONObject throws if an element is not an object, which abandons the
                    // whole list and yields null.
                    JSONObject object = productInventoryArray.getJSONObject(i);

                    ProductInventoryResponse res = new ProductInventoryResponse();
                    // optString, optInt and optDouble never throw for a missing key. A missing
                    // string becomes "", a missing int 0 and a missing double NaN, so a record
                    // that has only "name" still becomes an entry.
                    res.batchNumber = object.optString("batchNumber");
                    res.company = object.optString("company");
                    res.criticalQty = object.optInt("criticalQty");
                    res.packaging = object.optString("packaging");
                    res.rate = object.optString("rate");
                    res.id = object.optString("id");
                    res.unit = object.optString("unit");
                    res.name = object.optString("name");
                    res.mrp = object.optDouble("mrp");
                    res.tax = object.optDouble("tax");
                    res.discount = object.optDouble("discount");
                    res.expiryDate = object.optString("expiryDate");
                    res.type = object.optString("type");
                    res.quantity = object.optInt("quantity");

                    list.add(res);
                }
                return list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException; onPostExecute passes this null to onSuccess
            // unchanged.
            return null;
        }

        @Override
        protected void onPostExecute(List<ProductInventoryResponse> response) {
            super.onPostExecute(response);
            callback.onSuccess(response);
        }
    }
}
