/*
 * Sends the user to the login screen when an error-code broadcast carries 401, unless the login
 * activity is already in the foreground.
 */
package com.fennelix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennelix.app.ForegroundActivityCheck;
import com.fennelix.log.LogFactory;
import com.fennelix.ui.activity.LoginActivity;

public class ErrorCodeReceiver extends BroadcastReceiver {
    LogFactory.Log log = LogFactory.getLog(ErrorCodeReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        log.verbose("context: " + context);
        // A missing extra reads as 0 and is ignored.
        int errorCode = intent.getIntExtra("error_code", 0);
        if (errorCode == 401) {
            if (!ForegroundActivityCheck.get().isForeground(LoginActivity.class)) {
                Intent intents = new Intent(context, LoginActivity.class);
                // NEW_TASK lets a non-activity context start the activity; CLEAR_TASK drops the
                // existing back stack.
                intents.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intents);
            }
        }
    }
}
