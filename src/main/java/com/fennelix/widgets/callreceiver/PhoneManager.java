/*
 * Single shared helper that registers a phone-state broadcast receiver, looks up a caller's number
 * on the server and opens a dialog screen with the result. The service's start and destroy calls
 * pair startListening with stopListening. The receiver field doubles as the registered flag, so
 * repeated starts register only once. The receiver calls readName on a new call; readName trims
 * the number, fetches the patient detail and posts it to the dialog after a delay. getCountryCode
 * maps the SIM country to a dialing code taken from a resource list.
 */
package com.fennelix.widgets.callreceiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.PatientRequestService;
import com.fennelix.ui.activity.PhoneReceiverDialogActivity;

public class PhoneManager {
    LogFactory.Log        log                  = LogFactory.getLog(PhoneManager.class);
    private static PhoneManager phoneManager;

    private PhoneNumberReceiver phoneReceiver;
    private String              RECEIVER_ACTION = "android.intent.action.PHONE_STATE";

    private PhoneManager() {
    }

    /**
     * Lazily creates the instance on the first call and returns the same one on later calls.
     */
    public static PhoneManager get() {
        if (phoneManager == null) {
            phoneManager = new PhoneManager();

        }
        return phoneManager;
    }

    void startListening() {
        // On API 23 and later the permission state comes from a saved preference that defaults to
        // false, so nothing registers until that flag is set; older versions count as granted.
        boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? App.get().getDefaultAppSharedPreferences().getBoolean("read_phone_state_permission_granted", false) : true;
        // A null receiver means none is registered yet, so a second start does not register a
        // second receiver.
        if (hasPermission && phoneReceiver == null) {
            log.verbose("PhoneManager startListening called");
            phoneReceiver = new PhoneNumberReceiver();
            IntentFilter intentFilter = new IntentFilter(RECEIVER_ACTION);
            App.get().registerReceiver(phoneReceiver, intentFilter);
        }
    }

    void stopListening() {
        log.verbose("PhoneManager stopListening called");
        if (phoneReceiver != null) {
            App.get().unregisterReceiver(phoneReceiver);
            // Clearing the field lets a later startListening register again.
            phoneReceiver = null;
        }
    }

    public void readName(final Context context, final String phoneNumber) {
        log.verbose("read Name context: " + context + "phone number: " + phoneNumber);
        if (!TextUtils.isEmpty(phoneNumber)) {
            String phone = phoneNumber.trim();
            // Keep at most the last 10 digits
            phone = phone.substring(Math.max(0, phone.length() - 10));
            log.verbose("phone: " + phone);

            PatientRequestService.get().fetchPatientDetailUsingNumber(new CallbackInterface() {
                @Override
                public void onSuccess(final Object object) {
                    // The Handler binds to the looper of the thread that runs onSuccess, and the
                    // dialog opens 2000 ms after the result arrives.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            log.verbose("fetchPatientDetailUsingNumber onSuccess");
                            Intent intent = new Intent(context, PhoneReceiverDialogActivity.class);
                            // The untrimmed incoming number is passed to the dialog, while the
                            // lookup used the trimmed one.
                            intent.putExtra("phone_number", phoneNumber);
                            intent.putExtra("patient_detail_using_number", (String) object);
                            // NEW_TASK lets a non-Activity context, such as the receiver's, start
                            // the activity; together with CLEAR_TASK it clears the existing task
                            // first.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    }, 2000);
                }

                @Override
                public void onFailure(String errorText) {
                    log.verbose("fetchPatientDetailUsingNumber onFailure err: " + errorText);
                }
            }, phone);
        }
    }

    public String getCountryCode(Context context) {

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        String countryCode = null;
        if (telephonyManager != null) {
            // Upper-cased so it can be compared with the second field of each resource entry.
            countryCode = telephonyManager.getSimCountryIso().toUpperCase();

        }
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);

        if (!TextUtils.isEmpty(countryCode)) {
            for (int i = 0; i < countryCodes.length; i++) {
                // Each entry reads "code,iso"; the code from the first entry whose trimmed iso
                // equals the SIM country is returned, and null if there is no SIM country or no
                // match.
                String[] codeAndIso = countryCodes[i].split(",");
                if (codeAndIso[1].trim().equals(countryCode.trim())) {
                    return codeAndIso[0];
                }
            }
        }
        return null;

    }

}
