/*
 * Provides one shared service for dental lab orders: it fetches an order list from a
 * caller-supplied URL with filter parameters, and it sends an update for one order. Both methods
 * enqueue a call carrying getToken() and report back later through CallbackInterface, passing the
 * parsed response object itself on success. No status field is checked and nothing is cached: a
 * 2xx with a non-null body counts as success. Every failure path ends in a callback with some
 * message, including an error body that cannot be read.
 */
package com.fennelix.rest.service;

import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.requests.DentalLabUpdateDataRequest;
import com.fennelix.rest.models.responses.DentalLabOrderListResponse;
import com.fennelix.rest.models.responses.UpdateDentalOrderDataResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DentalLabRequestService extends BaseRequestService {


    LogFactory.Log log = LogFactory.getLog(DentalLabRequestService.class);

    /**
     * Lazily created single instance: get() builds it on the first call and returns the same
     * object afterwards.
     */
    private static DentalLabRequestService dentalLabRequestService;

    private DentalLabRequestService() {
    }

    public static DentalLabRequestService get() {
        if (dentalLabRequestService == null) {
            dentalLabRequestService = new DentalLabRequestService();
        }
        return dentalLabRequestService;
    }


    /**
     * Fetches the orders from url, with filterParams forwarded to the API call. Any 2xx with a
     * non-null body counts as success. callback is invoked without a null check on every path, so
     * it must not be null.
     */
    public void fetchDentalOrdersList(CallbackInterface callback, String url,Map<String,Object> filterParams) {

        log.verbose("fetch dental orders list");
        getBaseApi()
                .getDentalOrderList(getToken(),url, filterParams)
                .enqueue(new Callback<DentalLabOrderListResponse>() {
                    @Override
                    public void onResponse(Call<DentalLabOrderListResponse> call, Response<DentalLabOrderListResponse> res) {
                        if (res.isSuccessful()) {
                            log.verbose("res.isSuccessful(): " + res.isSuccessful());
                            DentalLabOrderListResponse response = res.body();
                            // A 2xx with no content, such as a 204 reply, gives a null body here,
                            // which becomes the generic failure message rather than a success
                            // carrying null.
                            if (response!=null) {
                                callback.onSuccess(response);
                            } else {
                                callback.onFailure("Something went wrong, please try again later");
                            }
                        } else {
                            // A non-2xx reports the raw error body text. If reading that body
                            // throws, the exception is printed and a generic message is
                            // reported.
                            try {
                                String errorMessage = res.errorBody().string();
                                callback.onFailure(errorMessage);
                                log.verbose("getDoctorProfile isSuccessful Error: " + errorMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFailure("Something went wrong, please try again later");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DentalLabOrderListResponse> call, Throwable t) {
                        String error = t.toString();
                        log.error("on failure:" + error);
                        callback.onFailure(t.toString());
                    }
                });
    }
    /**
     * Sends dentalLabUpdateDataRequest for the order named by orderId. callback is used without a
     * null check on every path, so it must not be null. Outcomes split the same three ways as in
     * fetchDentalOrdersList: a non-null 2xx body, the error body text, or the transport error
     * text.
     */
    public void updateDentalOrderData(CallbackInterface callback, String orderId, DentalLabUpdateDataRequest dentalLabUpdateDataRequest) {

        log.verbose("update dental orders values");


        getBaseApi()
                .updateDentalOrderData(getToken(), orderId,dentalLabUpdateDataRequest)
                .enqueue(new Callback<UpdateDentalOrderDataResponse>() {
                             @Override
                             public void onResponse(Call<UpdateDentalOrderDataResponse> call, Response<UpdateDentalOrderDataResponse> res) {
                                 if (res.isSuccessful()) {
                                     log.verbose("res.isSuccessful(): " + res.isSuccessful());

                                     UpdateDentalOrderDataResponse response = res.body();

                                     // Only a null body fails here; the contents of
                                     // UpdateDentalOrderDataResponse are not inspected, so the
                                     // caller must read whatever outcome the server put in it.
                                     if (response !=null) {
                                         callback.onSuccess(response);
                                     } else {
                                         callback.onFailure("Something went wrong, please try again later");
                                     }
                                 } else {
                                     // Error body text is reported as is; if reading it throws,
                                     // the generic message is sent instead, so the caller still
                                     // gets an answer.
                                     try {
                                         String errorMessage = res.errorBody().string();
                                         callback.onFailure(errorMessage);
                                         log.verbose("updateDentalOrderData isSuccessful Error: " + errorMessage);
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                         callback.onFailure("Something went wrong, please try again later");
                                     }
                                 }
                             }

                             @Override
                             public void onFailure(Call<UpdateDentalOrderDataResponse> call, Throwable t) {
                                 String error = t.toString();
                                 log.error("on failure:" + error);
                                 callback.onFailure(t.toString());
                             }
                         }
                );
    }


}
