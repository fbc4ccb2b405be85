/*
 * Reacts to phone-state broadcasts and starts one caller lookup per call, only when a saved token
 * exists. A flag set on the first ringing or off-hook event blocks further lookups until the phone
 * returns to idle.
 */
package com.fennelix.widgets.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fennelix.app.App;
import com.fennelix.log.LogFactory;

public class PhoneNumberReceiver extends BroadcastReceiver {
    LogFactory.Log log = LogFactory.getLog(PhoneNumberReceiver.class);

    /**
     * True from the first ringing or off-hook event of a call until idle; PhoneManager keeps one
     * registered instance, so the flag persists across broadcasts.
     */
    private boolean isFirstTimeCallReceived;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        log.verbose("PhoneNumberReceiver state: " + state + " incomingNumber: " + incomingNumber);

        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            if (!isFirstTimeCallReceived) {
                // The lookup needs a non-empty stored token; the flag is set either way, so an
                // off-hook event later in the same call does not retry.
                if (!TextUtils.isEmpty(App.get().getDefaultAppSharedPreferences().getString("token", ""))) {
                    PhoneManager.get().readName(context, incomingNumber);
                }
                isFirstTimeCallReceived = true;
            }
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            // Off-hook with no ringing before it is the first event of a call; an empty number
            // makes readName do nothing.
            if (!isFirstTimeCallReceived) {
                if (!TextUtils.isEmpty(App.get().getDefaultAppSharedPreferences().getString("token", ""))) {
                    PhoneManager.get().readName(context, incomingNumber);
                }
                isFirstTimeCallReceived = true;
            }
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // Idle ends the call and re-arms the flag for the next one.
            isFirstTimeCallReceived = false;
        }
    }

}
