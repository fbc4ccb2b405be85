/*
 * Drives the push path end to end under Robolectric, using the fake backend's store that
 * BackendTest shares with the app. Signing in as the doctor opens Home, and Home must hand the
 * device's push token to the account record in that store. A push intent is then fed straight into
 * GCMListenerService, and its message must surface as a dialog over Home. Tapping confirm must set
 * appointment 504 to "confirm" in the store, after which Home shows the update-success snackbar.
 */
package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.backend.Store;
import com.fennelix.gcm.GCMListenerService;
import com.fennelix.ui.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Push: Home registers the push token; an appointment message asks to confirm it. */
public class PushTest extends BackendTest {

    /**
     * Finds an appointment in the store by id; get() throws NoSuchElementException when the id is
     * absent, so a missing appointment fails the test instead of yielding null.
     */
    private Store.Appointment appointment(long id) {
        return store.appointments.stream().filter(a -> a.id == id).findFirst().get();
    }

    @Test
    public void homeRegistersThePushTokenAndAPushedAppointmentIsConfirmedFromTheDialog() {
        HomeActivity home = openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        // Token registration is asynchronous, so the test polls until the backend has recorded a
        // token before comparing it with the one the app kept in its preferences.
        TestSupport.idleUntil(() -> store.account(DOCTOR).pushToken != null);
        assertNotNull(App.get().getGCMPreference().getGCMToken());
        assertEquals(App.get().getGCMPreference().getGCMToken(), store.account(DOCTOR).pushToken);

        // the phone hands the app's listener service a push message about appointment 504 (pending)
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "fennelix")
                .putExtra("title", "Appointment request")
                .putExtra("message", "Rahul Verma asks for tomorrow 17:30")
                .putExtra("appointmentId", "504")
                .putExtra("eventType", "appointment")
                .putExtra("eventSubType", "new");
        // create() then startCommand delivers the intent as the system would after a push arrives;
        // the flags 0 and start id 1 only satisfy the signature.
        Robolectric.buildService(GCMListenerService.class, push).create().startCommand(0, 1);
        // Runs the work queued on the main looper so that a dialog the service shows exists before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Appointment request", ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Rahul Verma asks for tomorrow 17:30", ((TextView) dialog.findViewById(R.id.messageText)).getText().toString());
        dialog.findViewById(R.id.confirmButton).performClick();
        // Confirming goes through the backend, so the status change is polled rather than asserted
        // at once.
        TestSupport.idleUntil(() -> "confirm".equals(appointment(504).status));
        String updated = home.getString(R.string.update_success_msg);
        // The null check matters because the snackbar view does not exist until the success reply
        // arrives.
        TestSupport.idleUntil(() -> home.findViewById(R.id.snackbar_text) != null
                && updated.contentEquals(((TextView) home.findViewById(R.id.snackbar_text)).getText()));
    }
}
