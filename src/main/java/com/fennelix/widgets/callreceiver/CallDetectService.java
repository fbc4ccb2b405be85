/*
 * Background service that keeps the phone-state listener registered while it runs, turning it on
 * at each start command and off when it is destroyed.
 */
package com.fennelix.widgets.callreceiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CallDetectService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Let it continue running until it is stopped.
        PhoneManager.get().startListening();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PhoneManager.get().stopListening();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started and stopped.
        return null;
    }
}
