/*
 * Holds shared error message strings and the numeric HTTP 401 status code as interface constants.
 */
package com.fennelix.rest.models;

/**
 * Error constants
 *
 */
public interface ErrorView {

    String UNABLE_TO_FETCH_PATIENT = "Unable to fetch patient list";

    String TRY_AGAIN_LATER = "Something went wrong, please try again later";

    int ERROR_401_UNAUTHORIZED_ACCESS = 401;
}
