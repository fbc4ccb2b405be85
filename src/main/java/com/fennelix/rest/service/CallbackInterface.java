package com.fennelix.rest.service;

/**
 * Callback Interface - Used to send either success or failure message from one service to another or to an activity.
 */

public interface CallbackInterface<T> {


    /**
     * @param successType Result object passed on success
     */
    void onSuccess(T successType);

    /**
     * @param errorMessage Error Message - It hold error detail that is useful to show on the screen.
     */
    void onFailure(String errorMessage);

}
