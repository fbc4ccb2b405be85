/*
 * Reads each part of an incoming SMS and, when its body starts with the sign-up prefix, passes the
 * code that follows to the static listener set by bindListener; with no listener bound, messages
 * are only logged.
 */
package com.fennelix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.fennelix.log.LogFactory;

public class OTPVerificationSMSReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener is shared by every receiver instance; a later bind replaces the
     * earlier one.
     */
    private static SmsListener mListener;
    LogFactory.Log log = LogFactory.getLog(OTPVerificationSMSReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();
        log.verbose("onReceive data");

        final Object[] pdusObj = (Object[]) bundle.get("pdus");
        for (int i = 0; i < pdusObj.length; i++) {
            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
            String phoneNumber = currentMessage.getDisplayOriginatingAddress();
            log.verbose("onReceive sender: " + phoneNumber);
            String messageBody = currentMessage.getMessageBody();
            log.verbose("onReceive messageBody: " + messageBody);

            // The manifest entry receives every SMS; a listener is bound only while an OTP screen waits.
            if (mListener != null && !TextUtils.isEmpty(messageBody) &&
                    messageBody.startsWith("SignUp code is-")) {
                // The code follows the 15-character prefix
                String verificationCode = messageBody.substring(15, Math.min(22, messageBody.length()));
                // Example: "SignUp code is-123456" has length 21, so substring(15, 21) yields
                // "123456"; at most 7 characters are taken, then trimmed.
                mListener.messageReceived(verificationCode.trim());
            }
        }
    }

    /**
     * Pass null to stop forwarding codes.
     */
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
