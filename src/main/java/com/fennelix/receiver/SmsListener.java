/*
 * Callback receiving the trimmed verification code extracted from an incoming sign-up SMS.
 */
package com.fennelix.receiver;

public interface SmsListener {
    void messageReceived(String message);
}
