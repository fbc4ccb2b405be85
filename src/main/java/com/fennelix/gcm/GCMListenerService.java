package com.fennelix.gcm;

import android.os.Bundle;

import com.fennelix.app.App;
import com.fennelix.events.Events;
import com.fennelix.log.LogFactory;
import com.fennelix.models.GCMMessageReceivedModel;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives push messages and posts each as a sticky event: the BaseAppCompatActivity on screen,
 * or else the next one to start, shows the confirm dialog.
 */
public class GCMListenerService extends GcmListenerService {

    LogFactory.Log log = LogFactory.getLog(GCMListenerService.class);

    @Override
    public void onMessageReceived(String from, Bundle data) {
        log.verbose("onMessageReceived from: " + from + " data: " + data);
        GCMMessageReceivedModel gcmMessageReceivedModel = new GCMMessageReceivedModel();
        gcmMessageReceivedModel.setNotificationTitle(data.getString("title"));
        gcmMessageReceivedModel.setNotificationMessage(data.getString("message"));
        gcmMessageReceivedModel.setAppointmentId(data.getString("appointmentId"));
        gcmMessageReceivedModel.setEventType(data.getString("eventType"));
        gcmMessageReceivedModel.setEventSubType(data.getString("eventSubType"));
        App.get().getEventBus().postSticky(new Events.PostGCMNotificationDialog(gcmMessageReceivedModel));
    }
}
