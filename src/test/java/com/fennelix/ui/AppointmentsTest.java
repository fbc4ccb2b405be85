/*
 * Drives the appointment screens under Robolectric against the backend test's in-memory store, and
 * checks both what the lists show and what the store holds afterwards. Tests log in through Home,
 * follow the intents each screen starts to open the next one, and feed activity results back by
 * hand with receiveResult. Lists are read as strings after forcing a layout so their view holders
 * are bound. Asynchronous steps are awaited with TestSupport.idleUntil on a visible condition. The
 * patients field is filled by openAnilsAppointments and must be set before a test reaches Anil's
 * detail screen through it.
 */
package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.backend.Store;
import com.fennelix.rest.ApiFactory;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.ui.activity.AddAppointmentActivity;
import com.fennelix.ui.activity.AddAppointmentPatientActivity;
import com.fennelix.ui.activity.AddPatientBillingActivity;
import com.fennelix.ui.activity.AppointmentsActivity;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.NewAppointmentActivity;
import com.fennelix.ui.activity.NewBillingActivity;
import com.fennelix.ui.activity.PatientAppointmentActivity;
import com.fennelix.ui.activity.PatientsActivity;
import com.fennelix.ui.activity.PatientsDetailViewPagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Appointment list, status change, reschedule, new/update appointment, booking for a known patient,
 * patient appointments, AddAppointmentActivity.
 */
public class AppointmentsTest extends BackendTest {

    /**
     * Logs in as the doctor, taps the appointments tile on Home, and builds AppointmentsActivity
     * from the intent Home actually started, so it carries whatever extras Home put.
     */
    private AppointmentsActivity openAppointments() {
        HomeActivity home = openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        home.findViewById(R.id.appointmentLayout).performClick();
        Intent intent = started(home, AppointmentsActivity.class);
        AppointmentsActivity a = Robolectric.buildActivity(AppointmentsActivity.class, intent).setup().get();
        // Returns only once the first load has put at least one row in the list; a first load with
        // no rows would keep this waiting.
        TestSupport.idleUntil(() -> !rows(a, R.id.appointmentRecyclerView).isEmpty());
        return a;
    }

    /** The shown rows as "FirstName status" (none while the list is hidden). */
    private static List<String> rows(Activity a, int listId) {
        RecyclerView rv = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        // A hidden list or one without an adapter yields an empty list, so an empty result also
        // covers "still loading"; waitEmpty checks the empty-text view instead.
        if (rv.getVisibility() != View.VISIBLE || rv.getAdapter() == null) return out;
        // Without a layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Assumes every adapter position got a bound holder in the tall layout; a position
            // left unbound would throw here.
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            out.add(text(row, R.id.firstNameText) + " " + text(row, R.id.statusTextView));
        }
        return out;
    }

    private static void layout(View v) {
        // Zero measure specs are UNSPECIFIED for both dimensions, letting the list measure its
        // full content before layout fixes its bounds.
        v.measure(0, 0);
        // The 100000-pixel height gives room for many rows to be laid out and bound at once, such
        // as the 55 rows of the busy day.
        v.layout(0, 0, 1000, 100000);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Lays the list out first and returns the bound row; the position must be within the shown
     * items or the holder is null.
     */
    private static View row(Activity a, int listId, int position) {
        RecyclerView rv = a.findViewById(listId);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the rows once no call of the app is in flight (a reply that comes late would replace them). */
    private static void waitRows(Activity a, String... expected) {
        // Compares the whole list, order included, so a partial or reordered load keeps the wait
        // going.
        TestSupport.idleUntil(() -> rows(a, R.id.appointmentRecyclerView).equals(Arrays.asList(expected)));
    }

    private static void waitEmpty(Activity a) {
        // Reads the empty-text view because rows() cannot tell an empty list from one not loaded
        // yet.
        TestSupport.idleUntil(() -> a.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
    }

    /** A day from today on which clinic 11 (link 21) has its Monday-Saturday sittings. */
    private static LocalDate workday(int fromToday) {
        // Only Sunday is skipped: when today plus the offset lands on a Sunday the Monday after is
        // used, so the result is one day later than asked.
        LocalDate d = LocalDate.now().plusDays(fromToday);
        return d.getDayOfWeek() == DayOfWeek.SUNDAY ? d.plusDays(1) : d;
    }

    private static String shown(LocalDate d) {
        // Two-digit day, full month name and four-digit year in the default locale, the form the
        // screens show in their date text views.
        return d.format(DateTimeFormatter.ofPattern("dd-MMMM-yyyy"));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Sets the open platform date picker to the day and confirms it. */
    private static void pickDate(LocalDate d) {
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) dialog();
        // The platform picker counts months from 0 while LocalDate counts from 1, hence the minus
        // one.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        // Confirming through the positive button runs the screen's date-set listener, as a user
        // tap would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the slot list dialog and taps the slot shown as time ("hh:mm a"). */
    private static void pickSlot(String time) {
        // The latest dialog may still be the date picker just confirmed or a slot dialog not yet
        // filled, so all three checks must hold before the list is used.
        TestSupport.idleUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.slotTimeRecyclerView) != null);
        RecyclerView slots = dialog().findViewById(R.id.slotTimeRecyclerView);
        layout(slots);
        // Slot rows are found by a tag equal to their shown time; a slot that is not offered gives
        // null and the click throws.
        slots.findViewWithTag(time).performClick();
    }

    /** Clicks until the screen's double-click guard lets the click through and the condition holds. */
    private static void clickUntil(View v, BooleanSupplier done) {
        TestSupport.idleUntil(() -> {
            // Clicks only while the condition is false, so no extra click goes through once it
            // holds; the condition is checked again after the click.
            if (!done.getAsBoolean()) v.performClick();
            return done.getAsBoolean();
        });
    }

    private static void positive(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Set by openAnilsAppointments and kept alive so a test can go back to the patient list and
     * open the detail screen from it; null until then.
     */
    private PatientsActivity patients;

    /** Home, the Patients tile, and the appointments icon on Anil's row. */
    private PatientAppointmentActivity openAnilsAppointments() {
        HomeActivity home = openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        home.findViewById(R.id.patientLayout).performClick();
        patients = TestSupport.open(PatientsActivity.class, started(home, PatientsActivity.class));
        // Polls by first name because the patient list loads asynchronously and the row is absent
        // until it arrives.
        TestSupport.idleUntil(() -> patientRow(patients.findViewById(R.id.patientsRecyclerView), "Anil") != null);
        // The appointments icon on the row, not the row itself, opens the patient's appointment
        // list.
        patientRow(patients.findViewById(R.id.patientsRecyclerView), "Anil").findViewById(R.id.newApptImageView).performClick();
        PatientAppointmentActivity p = TestSupport.open(PatientAppointmentActivity.class, started(patients, PatientAppointmentActivity.class));
        // Waits for exactly the three rows that the patient-list tests then assert on.
        TestSupport.idleUntil(() -> rows(p, R.id.appointmentsRecyclerView).size() == 3);
        return p;
    }

    /** The rows of a patient's appointment list as "date time status". */
    private static List<String> datedRows(View root) {
        // Takes a root view rather than an activity so the same reader also works inside the
        // detail screen's view pager.
        RecyclerView rv = root.findViewById(R.id.appointmentsRecyclerView);
        List<String> out = new ArrayList<>();
        if (rv.getVisibility() != View.VISIBLE || rv.getAdapter() == null) return out;
        layout(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // The first field (timeText) holds the date and the second (dateTimeTextView) the
            // time, as the expected strings such as day(0) + " 09:30 AM confirm" show.
            out.add(text(row, R.id.timeText) + " " + text(row, R.id.dateTimeTextView) + " " + text(row, R.id.statusTextView));
        }
        return out;
    }

    private static String day(int offset) {
        // Negative offsets give past days, as in day(-7) for last week's completed visit.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /**
     * The next screen the activity starts of that class; others started meanwhile (Home's
     * permission request) are passed over, as Robolectric keeps one list for all of them.
     */
    private static Intent started(Activity from, Class<?> cls) {
        // A one-element array lets the lambda both store the intent it found and report success.
        Intent[] found = new Intent[1];
        TestSupport.idleUntil(() -> (found[0] = startedSoFar(from, cls)) != null);
        return found[0];
    }

    private static Intent startedSoFar(Activity from, Class<?> cls) {
        // Each getNextStartedActivity call removes the intent from the queue, so intents passed
        // over here are gone for any later lookup.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) return next;
        return null;
    }

    /** The row of the list whose tag is the patient with that first name. */
    private static View patientRow(RecyclerView rv, String firstName) {
        layout(rv);
        // Walks the laid-out children rather than adapter positions, so only rows with a bound
        // view are found; no match returns null, which the callers use as a wait condition.
        for (int i = 0; i < rv.getChildCount(); i++) {
            Object tag = rv.getChildAt(i).getTag();
            if (tag instanceof Patient && firstName.equals(((Patient) tag).getFirstName())) return rv.getChildAt(i);
        }
        return null;
    }

    /** Picks the patient on AddPatientBillingActivity's existing-patient tab and returns its result. */
    private static Intent choosePatient(Intent start, String firstName) {
        AddPatientBillingActivity p = TestSupport.open(AddPatientBillingActivity.class, start);
        // The existing-patient list is created and filled asynchronously, so both its presence and
        // the patient's row are awaited.
        TestSupport.idleUntil(() -> p.findViewById(R.id.existingUserRecyclerView) != null
                && patientRow(p.findViewById(R.id.existingUserRecyclerView), firstName) != null);
        patientRow(p.findViewById(R.id.existingUserRecyclerView), firstName).performClick();
        String select = p.getString(R.string.select_patient_text);
        // The select button is found among the content layout's direct children by its text; any
        // button with that text is clicked.
        ViewGroup content = p.getContentLayout();
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof Button && select.contentEquals(((Button) content.getChildAt(i)).getText()))
                content.getChildAt(i).performClick();
        // Picking must finish the screen; its result intent is what the caller hands back to the
        // starting screen with receiveResult.
        assertTrue(p.isFinishing());
        return shadowOf(p).getResultIntent();
    }

    /** The texts of the snack bars shown (a slot notice may show beside the one looked for). */
    private static List<String> snackbars(View v) {
        List<String> out = new ArrayList<>();
        // Matches the snack bar's text view by id anywhere in the tree and recurses through every
        // view group, so all snack bars on screen are collected.
        if (v.getId() == R.id.snackbar_text) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(snackbars(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private Store.Appointment stored(long id) {
        // Throws NoSuchElementException when the store holds no appointment with that id, failing
        // the test.
        return store.appointments.stream().filter(x -> x.id == id).findFirst().get();
    }

    @Test
    public void listFollowsClinicDoctorDateAndStatusAndPages() {
        LocalDate busy = LocalDate.now().plusDays(2);
        // Fills one day with 55 appointments for clinic link 22, doctor 1 and patient 302, more
        // than one page, so the list must load a second page.
        for (int i = 0; i < 55; i++) {
            Store.Appointment x = new Store.Appointment();
            x.id = 20000 + i;
            x.docHcId = 22;
            x.doctorId = 1;
            x.patientId = 302;
            x.date = busy.toString();
            // Twelve per hour at five-minute steps from 08:00: i = 0 gives 08:00, i = 11 gives
            // 08:55, i = 12 gives 09:00, and i = 54 gives 12:30.
            x.time = String.format("%02d:%02d", 8 + i / 12, (i % 12) * 5);
            store.appointments.add(x);
        }
        AppointmentsActivity a = openAppointments();
        // today at the first clinic, for its first doctor (Dr. Mehta); round avatars in the status colours
        waitRows(a, "Anil confirm", "Sunita arrived");
        View first = row(a, R.id.appointmentRecyclerView, 0);
        assertTrue(((ImageView) first.findViewById(R.id.appointmentAdapterImageView)).getDrawable() instanceof TextDrawable);
        assertEquals(ContextCompat.getColor(a, R.color.status_confirm), ((TextView) first.findViewById(R.id.statusTextView)).getCurrentTextColor());

        // the status drawer sends the lower-cased name
        a.findViewById(R.id.toolbarImageView).performClick();
        // The status drawer's list is laid out again before each tag lookup, since its items are
        // only reachable once bound.
        layout(a.findViewById(R.id.statusRecyclerView));
        a.findViewById(R.id.statusRecyclerView).findViewWithTag("Arrived").performClick();
        waitRows(a, "Sunita arrived");
        layout(a.findViewById(R.id.statusRecyclerView));
        a.findViewById(R.id.statusRecyclerView).findViewWithTag("All").performClick();
        waitRows(a, "Anil confirm", "Sunita arrived");

        // the other doctor of the clinic, then the other clinic
        ((Spinner) a.findViewById(R.id.doctorSpinner)).setSelection(1);
        waitRows(a, "Anil confirm");
        ((Spinner) a.findViewById(R.id.clinicSpinner)).setSelection(1);
        // Changing the clinic reloads the doctor spinner; waiting for its single doctor keeps the
        // old clinic's rows from being read as the result.
        TestSupport.idleUntil(() -> ((Spinner) a.findViewById(R.id.doctorSpinner)).getAdapter().getCount() == 1);
        waitEmpty(a);

        // forward, the picker, back; the busy day comes in two pages
        a.findViewById(R.id.forwardDateIcon).performClick();
        waitRows(a, "Rahul pending");
        a.findViewById(R.id.selectDateLayout).performClick();
        pickDate(busy.plusDays(1));
        waitEmpty(a);
        assertEquals(shown(busy.plusDays(1)), text(a.getWindow().getDecorView(), R.id.selectDateTextView));
        a.findViewById(R.id.backwardDateIcon).performClick();
        // Waits on the count first, which only reaches 55 once both pages are in, then checks
        // every row's text.
        TestSupport.idleUntil(() -> rows(a, R.id.appointmentRecyclerView).size() == 55);
        assertEquals(Collections.nCopies(55, "Sunita confirm"), rows(a, R.id.appointmentRecyclerView));
    }

    @Test
    public void cancelAfterConfirmingIsStoredAndShown() {
        AppointmentsActivity a = openAppointments();
        waitRows(a, "Anil confirm", "Sunita arrived");
        // The row's cancel action is found by its tag, and the status name is the one shown in the
        // confirmation text.
        row(a, R.id.appointmentRecyclerView, 0).findViewWithTag("cancel").performClick();
        AlertDialog confirm = (AlertDialog) dialog();
        assertEquals(a.getString(R.string.are_you_sure_change_status, "cancel"),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        positive(confirm);
        waitRows(a, "Anil cancel", "Sunita arrived");
        // Appointment 502 is the first row's appointment; the store must hold the new status, not
        // just the list.
        assertEquals("cancel", stored(502).status);
    }

    @Test
    public void rescheduleStoresTheFreeSlotPicked() {
        AppointmentsActivity a = openAppointments();
        a.findViewById(R.id.selectDateLayout).performClick();
        pickDate(LocalDate.now().plusDays(2));
        // Two days ahead the first clinic's list holds only Meera's appointment, the store's
        // appointment 505.
        waitRows(a, "Meera confirm");
        icon(a, R.id.appointmentRecyclerView, 0, "rescheduleImageView").performClick();
        Dialog d = dialog();
        assertEquals(shown(LocalDate.now().plusDays(2)), text(d.getWindow().getDecorView(), R.id.reScheduleDateTextView));
        // Before any change the dialog shows the appointment's stored 12:00 as "12:00 PM".
        assertEquals("12:00 PM", text(d.getWindow().getDecorView(), R.id.reScheduleTimeTextView));
        // The dialog loads slots on opening; interacting before the progress bar goes away could
        // act on stale data.
        TestSupport.idleUntil(() -> d.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE);

        LocalDate day = workday(4);
        d.findViewById(R.id.reScheduleDateTextView).performClick();
        pickDate(day);
        TestSupport.idleUntil(() -> d.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE);
        d.findViewById(R.id.reScheduleTimeTextView).performClick();
        pickSlot("09:45 AM");
        assertEquals("09:45 AM", text(d.getWindow().getDecorView(), R.id.reScheduleTimeTextView));
        d.findViewById(R.id.reScheduleUpdateButton).performClick();
        // Waits on the stored date, the last thing the update changes, and then checks the time in
        // its 24-hour form.
        TestSupport.idleUntil(() -> day.toString().equals(stored(505).date));
        assertEquals("09:45", stored(505).time);
    }

    @Test
    public void newAppointmentIsStoredAndListedThenUpdated() {
        AppointmentsActivity a = openAppointments();
        waitRows(a, "Anil confirm", "Sunita arrived");
        a.findViewById(R.id.addAppointmentBtn).performClick();
        Intent start = started(a, NewAppointmentActivity.class);
        NewAppointmentActivity n = TestSupport.open(NewAppointmentActivity.class, start);
        n.findViewById(R.id.addPatientBtnContainer).performClick();
        Intent pick = started(n, AddPatientBillingActivity.class);
        shadowOf(n).receiveResult(pick, Activity.RESULT_OK, choosePatient(pick, "Rahul"));
        assertEquals("Rahul Verma", text(n.getWindow().getDecorView(), R.id.patientNameText));
        // today (the list's date), a time typed by hand, referred by a doctor, paid, checked in
        n.findViewById(R.id.manualTimeTextView).performClick();
        android.app.TimePickerDialog clock = (android.app.TimePickerDialog) dialog();
        clock.updateTime(8, 15);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) n.findViewById(R.id.referBySpinner)).setSelection(2);
        ((EditText) n.findViewById(R.id.referByEditText)).setText("Asha Rao");
        ((RadioButton) n.findViewById(R.id.radioBtnPaid)).setChecked(true);
        ((EditText) n.findViewById(R.id.chargesEditText)).setText("650");
        ((Spinner) n.findViewById(R.id.statusSpinner)).setSelection(1);
        ((EditText) n.findViewById(R.id.commentEditText)).setText("First visit");
        TestSupport.idleUntil(() -> ((Spinner) n.findViewById(R.id.doctorSpinner)).getAdapter() != null);
        n.findViewById(R.id.bookAppointmentBtn).performClick();
        TestSupport.idleUntil(n::isFinishing);
        Store.Appointment made = store.appointments.get(store.appointments.size() - 1);
        assertEquals(Arrays.asList(303L, LocalDate.now().toString(), "08:15", "arrived", "First visit", "650", 21L),
                Arrays.asList(made.patientId, made.date, made.time, made.status, made.reason, made.fee, made.docHcId));
        assertEquals("Dr: Asha Rao", store.patients.stream().filter(p -> p.id == 303).findFirst().get().referBy);
        shadowOf(a).receiveResult(start, shadowOf(n).getResultCode(), null);
        waitRows(a, "Rahul arrived", "Anil confirm", "Sunita arrived");

        // update: open the row, change the status and the comment
        row(a, R.id.appointmentRecyclerView, 0).performClick();
        NewAppointmentActivity u = TestSupport.open(NewAppointmentActivity.class, started(a, NewAppointmentActivity.class));
        assertEquals("08:15 AM", text(u.getWindow().getDecorView(), R.id.timeTextView));
        assertEquals("Asha Rao", text(u.getWindow().getDecorView(), R.id.referByEditText));
        TestSupport.idleUntil(() -> ((Spinner) u.findViewById(R.id.doctorSpinner)).getAdapter() != null);
        ((Spinner) u.findViewById(R.id.statusSpinner)).setSelection(3);
        ((EditText) u.findViewById(R.id.commentEditText)).setText("Came late");
        u.findViewById(R.id.bookAppointmentBtn).performClick();
        TestSupport.idleUntil(u::isFinishing);
        assertEquals(Arrays.asList("engage", "Came late", "08:15", LocalDate.now().toString()),
                Arrays.asList(made.status, made.reason, made.time, made.date));
    }

    @Test
    public void anUpdateTakesATimeTypedByHandUnlessThatSlotIsBooked() {
        // Adds appointment 598 on the same clinic link, doctor and day as 505 at 16:40, so that
        // time is taken when 505 is moved there.
        Store.Appointment other = new Store.Appointment();
        other.id = 598;
        other.docHcId = stored(505).docHcId;
        other.doctorId = stored(505).doctorId;
        other.patientId = 301;
        other.date = stored(505).date;
        other.time = "16:40";
        other.status = "confirm";
        store.appointments.add(other);
        AppointmentsActivity a = openAppointments();
        a.findViewById(R.id.selectDateLayout).performClick();
        pickDate(LocalDate.now().plusDays(2));
        TestSupport.idleUntil(() -> rows(a, R.id.appointmentRecyclerView).contains("Meera confirm"));
        // The added appointment also shows on that day, so Meera's row is found by its text rather
        // than assumed to be first.
        row(a, R.id.appointmentRecyclerView, rows(a, R.id.appointmentRecyclerView).indexOf("Meera confirm")).performClick();
        NewAppointmentActivity u = TestSupport.open(NewAppointmentActivity.class, started(a, NewAppointmentActivity.class));
        TestSupport.idleUntil(() -> ((Spinner) u.findViewById(R.id.doctorSpinner)).getAdapter() != null);
        // 16:40 is the other appointment's: the server's refusal is shown and the screen stays
        typeTime(u, 16, 40);
        // The double-click guard can drop a click, so booking is retried until the server's
        // "already booked" snack bar appears.
        clickUntil(u.findViewById(R.id.bookAppointmentBtn), () -> snackbars(u.getWindow().getDecorView()).stream()
                .anyMatch(t -> t.contains("already booked")));
        assertFalse(u.isFinishing());
        // The refused update must leave 505's stored time untouched.
        assertEquals("12:00", stored(505).time);
        typeTime(u, 16, 50);
        // 16:50 is free, so this update is accepted and the screen finishes.
        clickUntil(u.findViewById(R.id.bookAppointmentBtn), u::isFinishing);
        assertEquals("16:50", stored(505).time);
    }

    /** Picks a time by hand on the appointment screen. */
    private static void typeTime(NewAppointmentActivity u, int hour, int minute) {
        u.findViewById(R.id.manualTimeTextView).performClick();
        android.app.TimePickerDialog clock = (android.app.TimePickerDialog) dialog();
        // The hour is given in 24-hour form, so 16 means 4 PM.
        clock.updateTime(hour, minute);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void patientsAppointmentsListWithRowActions() {
        PatientAppointmentActivity p = openAnilsAppointments();
        // Today's two appointments come before last week's one, with the later time of today
        // first.
        List<String> expected = Arrays.asList(day(0) + " 03:00 PM confirm", day(0) + " 09:30 AM confirm", day(-7) + " 10:00 AM complete");
        assertEquals(expected, datedRows(p.getWindow().getDecorView()));
        // Row 1 is today's 09:30 appointment, the store's 502; its cancel icon asks for
        // confirmation first.
        icon(p, R.id.appointmentsRecyclerView, 1, "cancelImageView").performClick();
        positive(dialog());
        TestSupport.idleUntil(() -> datedRows(p.getWindow().getDecorView()).get(1).endsWith("cancel"));
        assertEquals("cancel", stored(502).status);
        icon(p, R.id.appointmentsRecyclerView, 2, "newBillingImageView").performClick();
        Intent bill = started(p, NewBillingActivity.class);
        // The billing screen gets the row's patient as a serializable extra; Anil's id is the
        // string "301".
        assertEquals("301", ((Patient) bill.getSerializableExtra("patient")).getId());

        // the same list on the appointments page of the patient's detail screen
        patientRow(patients.findViewById(R.id.patientsRecyclerView), "Anil").performClick();
        PatientsDetailViewPagerActivity detail = TestSupport.open(PatientsDetailViewPagerActivity.class, started(patients, PatientsDetailViewPagerActivity.class));
        ((android.support.v4.view.ViewPager) detail.findViewById(R.id.patientDetailViewPager)).setCurrentItem(2);
        List<String> now = Arrays.asList(expected.get(0), day(0) + " 09:30 AM cancel", expected.get(2));
        // The page's list exists only after the pager creates it, and it must show the cancel made
        // above.
        TestSupport.idleUntil(() -> detail.findViewById(R.id.appointmentsRecyclerView) != null
                && datedRows(detail.findViewById(R.id.patientDetailViewPager)).equals(now));
    }

    @Test
    public void bookSeveralSlotsForAPatient() {
        PatientAppointmentActivity p = openAnilsAppointments();
        p.findViewById(R.id.addAppointmentButton).performClick();
        Intent start = started(p, AddAppointmentPatientActivity.class);
        AddAppointmentPatientActivity b = TestSupport.open(AddAppointmentPatientActivity.class, start);
        // Waits for the clinic spinner's adapter, which is set once the screen's clinics have
        // loaded.
        TestSupport.idleUntil(() -> !b.isFinishing() && ((Spinner) b.findViewById(R.id.newAppointmentClinicSpinner)).getAdapter() != null);
        LocalDate d = workday(3);
        b.findViewById(R.id.dateTextView).performClick();
        pickDate(d);
        View time = b.findViewById(R.id.timeTextView); // before the rows, which hold views with the same ids
        for (String slot : Arrays.asList("09:00 AM", "10:30 AM")) {
            // Opening the slot dialog is retried because the double-click guard may drop the tap.
            clickUntil(time, () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.slotTimeRecyclerView) != null);
            pickSlot(slot);
            View add = b.findViewById(R.id.addTextView);
            int before = ((ViewGroup) b.findViewById(R.id.dateTimeLinearLayout)).getChildCount();
            // Adding a slot appends a row to the date-time layout; waiting for the child count to
            // grow confirms this slot was added before picking the next.
            clickUntil(add, () -> ((ViewGroup) b.findViewById(R.id.dateTimeLinearLayout)).getChildCount() > before);
        }
        // Booking opens an AlertDialog that asks for the reason before anything is saved.
        clickUntil(b.findViewById(R.id.bookAppointmentButton), () -> dialog() instanceof AlertDialog && dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText("Braces check");
        positive(dialog());
        TestSupport.idleUntil(b::isFinishing);
        List<String> booked = new ArrayList<>();
        for (Store.Appointment x : store.appointments)
            if (x.patientId == 301 && x.date.equals(d.toString())) booked.add(x.time + " " + x.docHcId + " " + x.reason + " " + x.status);
        // Both slots are saved for clinic link 21 with the reason typed once and status confirm,
        // in booking order.
        assertEquals(Arrays.asList("09:00 21 Braces check confirm", "10:30 21 Braces check confirm"), booked);
        shadowOf(p).receiveResult(start, shadowOf(b).getResultCode(), null);
        // Anil's three appointments plus the two just booked make five once the list reloads.
        TestSupport.idleUntil(() -> datedRows(p.getWindow().getDecorView()).size() == 5);
    }

    /** AddAppointmentActivity as started with the extras AppointmentsActivity puts for a new appointment. */
    private static AddAppointmentActivity addAppointment(AppointmentsActivity a, String slot) {
        // a second click within a second is dropped by the screen's double-click guard
        Intent[] put = new Intent[1];
        // Short-circuits once the intent is found, because startedSoFar consumes intents and a
        // later poll would not see it again.
        clickUntil(a.findViewById(R.id.addAppointmentBtn), () -> put[0] != null || (put[0] = startedSoFar(a, NewAppointmentActivity.class)) != null);
        // Keeps the extras AppointmentsActivity put for NewAppointmentActivity and only redirects
        // them to AddAppointmentActivity.
        Intent start = new Intent(put[0]).setClass(a, AddAppointmentActivity.class);
        AddAppointmentActivity b = Robolectric.buildActivity(AddAppointmentActivity.class, start).setup().get();
        View time = b.findViewById(R.id.timeTextView); // before the rows, which hold views with the same ids
        b.findViewById(R.id.dateTextView).performClick();
        pickDate(workday(5));
        clickUntil(time, () -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.slotTimeRecyclerView) != null);
        pickSlot(slot);
        // Adds the picked date and slot to the booking before a patient is chosen.
        b.findViewById(R.id.addDateTimeButton).performClick();
        return b;
    }

    private void book(AddAppointmentActivity b, String comment) {
        // Clicked once, assuming the reason dialog shows straight away; the dialog's positive
        // button saves and finishes the screen.
        b.findViewById(R.id.bookAppointmentButton).performClick();
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText(comment);
        positive(dialog());
        TestSupport.idleUntil(b::isFinishing);
    }

    private String bookedAt(LocalDate d, String time) {
        // Takes the first appointment on that date and time; the store's time is the 24-hour form
        // such as "11:15".
        Store.Appointment x = store.appointments.stream().filter(y -> y.date.equals(d.toString()) && y.time.equals(time)).findFirst().get();
        Store.Patient p = store.patients.stream().filter(y -> y.id == x.patientId).findFirst().get();
        // Combines the patient's full name with the clinic link, doctor, reason and status into
        // one comparable string.
        return p.fullName() + " " + x.docHcId + " " + x.doctorId + " " + x.reason + " " + x.status;
    }

    @Test
    public void addAppointmentBooksForAnExistingOrANewPatient() {
        AppointmentsActivity a = openAppointments();
        AddAppointmentActivity b = addAppointment(a, "11:15 AM");
        RecyclerView[] existing = new RecyclerView[1];
        TestSupport.idleUntil(() -> (existing[0] = b.findViewById(R.id.existingUserRecyclerView)) != null
                && patientRow(existing[0], "Meera") != null);
        // Picking an existing patient on the first page of the screen's pager.
        patientRow(existing[0], "Meera").performClick();
        book(b, "Crown review");
        // Link 21 and doctor 1 come from the list's first clinic and doctor carried in the start
        // extras.
        assertEquals("Meera Iyer 21 1 Crown review confirm", bookedAt(workday(5), "11:15"));

        AddAppointmentActivity c = addAppointment(a, "11:30 AM");
        ((android.support.v4.view.ViewPager) c.findViewById(R.id.addAppointmentViewPager)).setCurrentItem(1);
        TestSupport.idleUntil(() -> c.findViewById(R.id.firstNameEditText) != null);
        ((EditText) c.findViewById(R.id.firstNameEditText)).setText("Kiran");
        ((EditText) c.findViewById(R.id.lastNameEditText)).setText("Desai");
        ((EditText) c.findViewById(R.id.contactEditText)).setText("9855555555");
        ((EditText) c.findViewById(R.id.cityEditText)).setText("Mumbai");
        ((RadioButton) c.findViewById(R.id.maleRadioBtn)).setChecked(true);
        book(c, "First visit");
        // The new patient is created by the booking, so the store must now have Kiran Desai with
        // the appointment.
        assertEquals("Kiran Desai 21 1 First visit confirm", bookedAt(workday(5), "11:30"));
    }

    @Test
    public void bookingWithoutASlotOrTimeIsRefused() {
        AppointmentsActivity a = openAppointments();
        a.findViewById(R.id.addAppointmentBtn).performClick();
        NewAppointmentActivity n = TestSupport.open(NewAppointmentActivity.class, started(a, NewAppointmentActivity.class));
        n.findViewById(R.id.addPatientBtnContainer).performClick();
        Intent pick = started(n, AddPatientBillingActivity.class);
        shadowOf(n).receiveResult(pick, Activity.RESULT_OK, choosePatient(pick, "Rahul"));
        int before = store.appointments.size();
        // A patient is chosen but no date or time is set, so the screen must refuse without
        // saving.
        n.findViewById(R.id.bookAppointmentBtn).performClick();
        TestSupport.idleUntil(() -> snackbars(n.getWindow().getDecorView()).contains(n.getString(R.string.empty_date_time_list)));
        assertTrue(!n.isFinishing());
        // The store's appointment count must not change.
        assertEquals(before, store.appointments.size());
    }

    /** One of the row's action icons; the adapter replaces their ids with the row position, so reach them through the holder. */
    private static View icon(Activity a, int listId, int position, String field) {
        // Row action icons carry their position as id, so they are read from the view holder's
        // field of that name instead.
        RecyclerView rv = a.findViewById(listId);
        layout(rv);
        try {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
            // The field is looked up on the holder's own class, so the name must match a field
            // declared there.
            java.lang.reflect.Field f = h.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (View) f.get(h);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
