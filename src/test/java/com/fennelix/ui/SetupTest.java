/*
 * Covers the first-time setup screens a doctor is sent to from Home's setup dialog, where the
 * account's fteStep in the store picks the screen. Step 1 opens specializations, step 2 the health
 * centre and step 3 the clinic time schedule. Each test sets the step, signs in through openStep
 * and fills the screen, then checks the rows the fake backend stored and the fte_step preference
 * the app advances. The refusals for a missing pin code, missing days, missing times and no
 * specialization must leave the store untouched. Text entry and snackbar reading reuse
 * SignUpTest's static helpers.
 */
package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.backend.Store;
import com.fennelix.places.PlaceArrayAdapter;
import com.fennelix.ui.activity.AddSpecializationActivity;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.LoginActivity;
import com.fennelix.ui.activity.SignUpAddClinicTimeScheduleActivity;
import com.fennelix.ui.activity.SignUpAddHealthCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Health centre, clinic time schedule, specialization: the setup steps Home's dialog opens. */
public class SetupTest extends BackendTest {

    /** Signs in with the account at that setup step and takes the OK of Home's setup dialog. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T openStep(int fteStep, Class<T> screen) {
        // Changed before signing in, so the login sees this step.
        store.account(DOCTOR).fteStep = fteStep;
        HomeActivity home = openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        // Waits for a dialog that actually holds okButton, so an earlier dialog without one is not
        // mistaken for the setup dialog.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.okButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        Intent intent = TestSupport.nextStarted(home);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Builds the step screen from Home's own intent, so any extras Home put on it reach the
        // screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // ---------- health centre ----------

    private SignUpAddHealthCenterActivity fillHealthCentre() {
        SignUpAddHealthCenterActivity screen = openStep(2, SignUpAddHealthCenterActivity.class);
        SignUpTest.type(screen, R.id.healthCenterNameEditText, "Rao Skin Clinic");
        // Area, city, state and country are left empty here; the first test fills them from a
        // places suggestion.
        SignUpTest.type(screen, R.id.addressAutoCompleteText, "12, 80 Feet Road");
        SignUpTest.type(screen, R.id.pinCodeEditText, "560034");
        SignUpTest.type(screen, R.id.feesEditText, "400");
        SignUpTest.type(screen, R.id.contactUsText, "9123456780");
        return screen;
    }

    @Test
    public void theHealthCentreFromThePlacesSuggestionsIsCreated() {
        SignUpAddHealthCenterActivity screen = fillHealthCentre();
        AutoCompleteTextView area = screen.findViewById(R.id.areaAutoCompleteText);
        area.requestFocus();
        PlaceArrayAdapter places = (PlaceArrayAdapter) area.getAdapter();
        // While the suggestion list is empty, setting the text again triggers a new query,
        // repeated until the adapter has results.
        TestSupport.idleUntil(() -> {
            if (places.getCount() == 0) {
                area.setText("Koram");   // the client connects after start; typing again asks again
            }
            return places.getCount() > 0;
        });
        assertEquals("Koramangala, Bengaluru, Karnataka, India", places.getItem(0).description.toString());
        // Picks suggestion 0 through the item listener directly, as a tap on that row would.
        area.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // City, state and country are shown with a leading space; waiting on the country means the
        // place details have arrived.
        TestSupport.idleUntil(() -> " India".equals(((TextView) screen.findViewById(R.id.countryText)).getText().toString()));
        assertEquals(" Bengaluru", ((TextView) screen.findViewById(R.id.cityText)).getText().toString());
        assertEquals(" Karnataka", ((TextView) screen.findViewById(R.id.stateText)).getText().toString());
        assertEquals("Koramangala", area.getText().toString());

        screen.findViewById(R.id.healthCenterNextButton).performClick();
        assertEquals(SignUpAddClinicTimeScheduleActivity.class.getName(), TestSupport.nextStarted(screen).getComponent().getClassName());
        Store.Clinic clinic = store.clinics.stream().filter(c -> "Rao Skin Clinic".equals(c.name)).findFirst().get();
        assertEquals("Bengaluru", clinic.city.trim());
        // Coordinates are stored as strings, so they are parsed and compared with a tolerance of
        // 1e-6 degrees.
        assertEquals(12.9352, Double.parseDouble(clinic.latitude), 1e-6);
        assertEquals(77.6245, Double.parseDouble(clinic.longitude), 1e-6);
        // Creating the centre advances the setup step from 2 to 3 both in the store and on the
        // device.
        assertEquals(3, store.account(DOCTOR).fteStep);
        assertEquals(3, App.get().getDefaultAppSharedPreferences().getInt("fte_step", 0));
    }

    @Test
    public void aHealthCentreWithoutAPinCodeIsNotSent() {
        SignUpAddHealthCenterActivity screen = fillHealthCentre();
        SignUpTest.type(screen, R.id.pinCodeEditText, "");
        int clinics = store.clinics.size();
        screen.findViewById(R.id.healthCenterNextButton).performClick();
        // The pin check happens before any request: the error shows at once and no clinic is
        // added.
        assertEquals(screen.getString(R.string.empty_pin_code), ((TextView) screen.findViewById(R.id.pinCodeEditText)).getError().toString());
        assertEquals(clinics, store.clinics.size());
    }

    // ---------- clinic time schedule ----------

    private void pickTime(Activity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker's values, the positive button passes them to the screen, and
        // the idle runs whatever that click queued.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the day toggles so that exactly these positions (0 = Monday) are on. */
    private void pickDays(Activity screen, int... positions) {
        ViewGroup days = screen.findViewById(R.id.weekdaysStub);
        assertEquals(7, days.getChildCount());
        // For each of the 7 toggles, wanted is true when i appears in positions, and a toggle is
        // clicked only if its state differs; pickDays(screen, 0, 2, 4) leaves Monday, Wednesday
        // and Friday on, and no positions turns all off.
        for (int i = 0; i < 7; i++) {
            boolean wanted = false;
            for (int p : positions) {
                wanted |= p == i;
            }
            if (days.getChildAt(i).isSelected() != wanted) {
                days.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void theClinicTimeScheduleIsStoredAndLoginFollows() {
        SignUpAddClinicTimeScheduleActivity screen = openStep(3, SignUpAddClinicTimeScheduleActivity.class);
        // The latest dialog is the screen's loading dialog; adding times before it closes would
        // overlap the load of the health centre.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());   // its health centre is loaded
        pickTime(screen, R.id.fromTimeTextView, 9, 0);
        pickTime(screen, R.id.toTimeTextView, 13, 30);
        pickDays(screen, 0, 2, 4);
        screen.findViewById(R.id.addDateTimeIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // ButterKnife enables clicks again
        RecyclerView rows = screen.findViewById(R.id.addAvailableTimeRecyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());

        int before = store.schedules.size();
        screen.findViewById(R.id.doneButton).performClick();
        TestSupport.idleUntil(() -> store.schedules.size() == before + 1);
        Store.Schedule schedule = store.schedules.get(before);
        // Joins the three stored fields into one string: 9:00, 13:30 and days 0, 2, 4 must be
        // stored as 09:00, 13:30 and 0,2,4.
        assertEquals("09:00 13:30 0,2,4", schedule.fromTime + " " + schedule.toTime + " " + schedule.weekDay);
        assertEquals(21, schedule.docHcId);

        // Finishing the schedule shows an AlertDialog whose positive button leads to Login with
        // fte_step at 4.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(screen).getComponent().getClassName());
        assertEquals(4, App.get().getDefaultAppSharedPreferences().getInt("fte_step", 0));
    }

    @Test
    public void aTimeRowWithoutDaysIsNotAdded() {
        SignUpAddClinicTimeScheduleActivity screen = openStep(3, SignUpAddClinicTimeScheduleActivity.class);
        pickTime(screen, R.id.fromTimeTextView, 9, 0);
        pickTime(screen, R.id.toTimeTextView, 13, 30);
        // With no positions every day toggle is turned off.
        pickDays(screen);
        screen.findViewById(R.id.addDateTimeIcon).performClick();
        TestSupport.idleUntil(() -> SignUpTest.snackbarText(screen) != null);
        assertEquals(screen.getString(R.string.empty_days_in_week), SignUpTest.snackbarText(screen));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.addAvailableTimeRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void addingWithNoTimesPickedIsRefused() {
        SignUpAddClinicTimeScheduleActivity screen = openStep(3, SignUpAddClinicTimeScheduleActivity.class);
        // A day is chosen but neither time is picked, so the empty-time message is expected.
        pickDays(screen, 0);
        screen.findViewById(R.id.addDateTimeIcon).performClick();
        TestSupport.idleUntil(() -> SignUpTest.snackbarText(screen) != null);
        assertEquals(screen.getString(R.string.empty_time), SignUpTest.snackbarText(screen));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.addAvailableTimeRecyclerView)).getAdapter().getItemCount());
    }

    // ---------- specialization ----------

    private RecyclerView specializations(AddSpecializationActivity screen) {
        RecyclerView list = screen.findViewById(R.id.specializationRecyclerView);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Taps the row with that name, as bound by the screen's adapter. */
    @SuppressWarnings("unchecked")
    private void tap(RecyclerView list, String name) {
        // A raw adapter cast, so createViewHolder and bindViewHolder accept a holder of any view
        // type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            // Binds each position into a fresh holder instead of reading visible rows, so names
            // off screen can be found and tapped too.
            RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(i));
            rows.bindViewHolder(row, i);
            if (name.contentEquals(((TextView) row.itemView.findViewById(R.id.specializationText)).getText())) {
                row.itemView.performClick();
                return;
            }
        }
        // Reaching this line means no row showed that name.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void theSpecializationsPickedAreSaved() {
        AddSpecializationActivity screen = openStep(1, AddSpecializationActivity.class);
        RecyclerView list = specializations(screen);
        tap(list, "Dentist");
        tap(list, "Orthopedist");
        tap(list, "Pediatrician");
        // Tapped twice, Orthopedist ends up deselected, so only Dentist and Pediatrician are
        // saved.
        tap(list, "Orthopedist");   // a second tap takes it back
        screen.findViewById(R.id.specializationSaveButton).performClick();

        TestSupport.idleUntil(screen::isFinishing);
        // Entries are separated by ####, and each is a name, then $$, then its comma-separated
        // services.
        assertEquals("Dentist$$Root canal,Scaling,Crowns,Braces####Pediatrician$$Child care,Vaccination",
                store.doctors.stream().filter(d -> d.id == 1).findFirst().get().specialization);
        // Saving moves the setup step from 1 to 2.
        assertEquals(2, App.get().getDefaultAppSharedPreferences().getInt("fte_step", 0));
    }

    @Test
    public void savingWithNoSpecializationIsRefused() {
        AddSpecializationActivity screen = openStep(1, AddSpecializationActivity.class);
        specializations(screen);
        String before = store.doctors.stream().filter(d -> d.id == 1).findFirst().get().specialization;
        screen.findViewById(R.id.specializationSaveButton).performClick();
        // Refused on the device: a dialog with the compulsory message shows, the screen stays open
        // and the stored specialization is unchanged.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(screen.getString(R.string.specialization_compulsory_msg),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertFalse(screen.isFinishing());
        assertEquals(before, store.doctors.stream().filter(d -> d.id == 1).findFirst().get().specialization);
    }
}
