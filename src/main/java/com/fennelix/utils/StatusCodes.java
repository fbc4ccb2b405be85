/*
 * Defines status strings as constants, implicitly public static final, so code compares against
 * one shared spelling such as checked_in or noshow.
 */
package com.fennelix.utils;

public interface StatusCodes {
    String PENDING = "pending";
    String WAITING = "waiting";
    String CHECKED_IN = "checked_in";
    String NOSHOW = "noshow";
    String ENGAGE = "engage";
    String ARRIVED = "arrived";
    String COMPLETE = "complete";
    String CHECKED_OUT = "checked_out";
    String APPROVED = "approved";
    String CANCEL = "cancel";
    String CONFIRM = "confirm";
}
