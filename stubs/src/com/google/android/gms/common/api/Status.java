// Stand-in for Google Play services' Status (play-services-base), which no registry here serves.
package com.google.android.gms.common.api;

/** Outcome of a call: code 0 is success, anything else a failure with a message. */
public final class Status {

    static final int SUCCESS_CODE = 0;

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS_CODE;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
