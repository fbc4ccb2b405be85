package com.fennelix.rest.service;

import com.fennelix.app.App;
import com.fennelix.rest.api.BaseApi;

/**
 * Base Request Service - It provide necessary instance to all inheritance Request Service.
 */

public class BaseRequestService {

    /**
     * @return BaseApi instance which give common access to fetch network call
     */
    protected BaseApi getBaseApi() {
        // Looked up through App on every call rather than cached here.
        return App.get().getApiFactory().getBaseApi();
    }

    /**
     * @return token of current logged in user
     */
    protected String getToken() {
        // Every request carries the stored token with a "Token " prefix.
        return "Token " + App.get().getDefaultAppSharedPreferences().getString("token", "");
    }
}
