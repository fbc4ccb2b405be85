package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.backend.Store;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.PhoneReceiverDialogActivity;
import com.fennelix.widgets.callreceiver.CallDetectService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

/** The caller popup: an incoming call from a patient's number shows who is calling. */
public class CallerPopupTest extends BackendTest {

    /** The phone reports an incoming call, then (for the next call) that the line is idle again. */
    private static void ring(String number) {
        App.get().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void hangUp() {
        App.get().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(PhoneReceiverDialogActivity popup, int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd MMM yy", Locale.US));
    }

    /** Waits for what the app starts after a ring: the popup opens 2 s after the backend's answer. */
    private static Intent popupStarted(Application app) {
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aCallFromAPatientOpensThePopupAndAnUnknownNumberNothing() {
        // a past visit of Meera Iyer (304), whose next appointment (505) is in two days at 12:00
        Store.Appointment past = new Store.Appointment();
        past.id = 599;
        past.docHcId = 21;
        past.doctorId = 1;
        past.patientId = 304;
        past.date = LocalDate.now().minusDays(3).toString();
        past.time = "10:00";
        past.status = "complete";
        store.appointments.add(past);

        HomeActivity home = openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        Application app = App.get();
        // the phone runs the service Home started; the read-phone-state permission is not granted yet
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallDetectService.class.getName(), started.getComponent().getClassName());
        ServiceController<CallDetectService> service = Robolectric.buildService(CallDetectService.class, started).create();
        service.startCommand(0, 1);
        int startId = 1;

        // the user grants what Home asked for, and Android hands Home the result
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]); // an interrupted request
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        for (Intent again; (again = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(again).startCommand(0, ++startId); // what the app starts, the phone runs
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what Home opened before: not of this test
        }

        ring("+919999900000"); // no patient's number
        hangUp();
        ring("+919844444444");
        Intent intent = popupStarted(app);
        assertEquals(PhoneReceiverDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        PhoneReceiverDialogActivity popup = Robolectric.buildActivity(PhoneReceiverDialogActivity.class, intent).setup().get();
        assertEquals("Meera Iyer", text(popup, R.id.nameText));
        assertEquals("+919844444444", text(popup, R.id.contactText));
        assertEquals("Pune", text(popup, R.id.addressText));
        assertEquals("Due amount: 134.4", text(popup, R.id.dueAmountText));
        assertEquals(day(-3) + " (10:00 AM)", text(popup, R.id.lastApptText));
        assertEquals(day(2) + " (12:00 PM)", text(popup, R.id.nextApptText));
    }

    @Test
    public void withThePermissionAlreadyHeldHomeStillTurnsThePopupOn() {
        // granted at an earlier sign-in: Home asks nothing, so no grant result comes
        Application app = App.get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        ServiceController<CallDetectService> service = null;
        int startId = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(CallDetectService.class, started).create();
            service.withIntent(started).startCommand(0, ++startId); // what the app starts, the phone runs
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what Home opened before: not of this test
        }

        ring("+919844444444");
        Intent intent = popupStarted(app);
        assertEquals(PhoneReceiverDialogActivity.class.getName(), intent.getComponent().getClassName());
        // however often the service was started, one call opens one popup
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
