/*
 * Exercises the patient screens end to end under Robolectric: the paged, searchable patient list
 * and its row actions, creating a patient, the detail pager, messages, documents, prescriptions
 * and the patient picker used by billing. Navigation helpers follow each started intent into a
 * freshly built activity, and layout forces a fixed measure and layout so RecyclerView rows and
 * pager pages exist to be read or tapped. takePhotoAndCrop plays the phone's part in adding an
 * image, writing real PNG files and delivering the camera, gallery and crop results, optionally to
 * a recreated activity. Tests seed or alter the shared store directly and read it back to check
 * what the app sent. Because work completes asynchronously, assertions follow
 * TestSupport.idleUntil polls or idling of the main looper.
 */
package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;


import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.app.Constants;
import com.fennelix.backend.Store;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.ui.activity.AddPrescriptionActivity;
import com.fennelix.ui.activity.BillingActivity;
import com.fennelix.ui.activity.CreatePatientActivity;
import com.fennelix.ui.activity.DocumentsActivity;
import com.fennelix.ui.activity.FullScreenImageActivity;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.MessageActivity;
import com.fennelix.ui.activity.PatientAppointmentActivity;
import com.fennelix.ui.activity.PatientsActivity;
import com.fennelix.ui.activity.PatientsDetailViewPagerActivity;
import com.fennelix.ui.activity.PrescriptionsActivity;
import com.fennelix.ui.activity.SearchPatientActivity;
import com.fennelix.ui.fragments.DocumentsFragment;
import com.fennelix.ui.fragments.MessageFragment;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Patient list, create patient, detail pager, message, documents, prescriptions, search picker;
 * upload, download and FileProvider run under documents and prescriptions.
 */
public class PatientsTest extends BackendTest {

    /**
     * Returns the same home screen so the tap can be chained straight into
     * TestSupport.nextStarted.
     */
    private static HomeActivity clickPatientsTile(HomeActivity home) {
        home.findViewById(R.id.patientLayout).performClick();
        return home;
    }

    private PatientsActivity openPatients(String user, String password) {
        Intent intent = TestSupport.nextStarted(clickPatientsTile(openHomeAs(user, password)));
        return Robolectric.buildActivity(PatientsActivity.class, intent).setup().get();
    }

    /**
     * Looks the patient up by id in the store; get() throws if no patient has that id, so callers
     * use seeded or added ids.
     */
    private Store.Patient patient(long id) {
        return store.patients.stream().filter(p -> p.id == id).findFirst().get();
    }

    /**
     * Measuring and laying out at an exact 1000 by 1500 pixels makes a RecyclerView create holders
     * for its visible rows, which findViewHolderForAdapterPosition needs.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1500);
    }

    private static int rows(RecyclerView list) {
        // A list with no adapter yet counts as empty, so polls can begin before the screen has
        // attached one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A view in the list's row at this position, scrolled into view. */
    private static View inRow(RecyclerView list, int position, int id) {
        // scrollToPosition only records the target; the layout pass that follows applies it, so
        // the holder can be found afterwards.
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) inRow(list, position, R.id.patientNameText)).getText().toString();
    }

    private Intent started(Activity activity, Class<?> cls) {
        Intent intent = TestSupport.nextStarted(activity);
        // Fails the test if the next started intent is for another screen.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A patient of Dr. Mehta's that the seed data doesn't have. */
    private void addZed(long id, String lastName, String mobile) {
        // Written straight into the store and linked to doctor id 1, the doctor id the message
        // test expects for DOCTOR, so the patient shows in that doctor's list.
        Store.Patient p = new Store.Patient();
        p.id = id;
        p.firstName = "Zed";
        p.lastName = lastName;
        p.mobile = mobile;
        p.gender = "male";
        p.doctorIds.add(1L);
        store.patients.add(p);
    }

    @Test
    public void patientListPagesSearchesAndOpensRowActions() {
        // 55 extra patients on top of the 4 seeded ones give 59: the first page holds 50 rows and
        // scrolling brings the remaining 9.
        for (int i = 0; i < 55; i++) {
            // %02d pads the index, so i = 7 gives last name Walk07 and mobile 9700000007, keeping
            // each name and number distinct.
            addZed(5000 + i, String.format("Walk%02d", i), "97000000" + String.format("%02d", i));
        }
        // Gives patient 304 a picture path so tapping the avatar later has a URL to open.
        patient(304).profilePic = "/uploads/profile/meera.jpg";
        PatientsActivity screen = openPatients(DOCTOR, DOCTOR_PASSWORD);
        RecyclerView list = screen.findViewById(R.id.patientsRecyclerView);
        TestSupport.idleUntil(() -> rows(list) == 50);
        assertEquals("Anil Kumar", name(list, 0));

        // scrolling to the end asks for more
        layout(list);
        // After a layout, scrolling far past the end reaches the last row, which makes the list
        // ask for the next page.
        list.scrollBy(0, 1000000);
        TestSupport.idleUntil(() -> rows(list) == 59);
        // Index 58 is the 59th row and holds the last added patient, showing the second page was
        // appended after the first.
        assertEquals("Zed Walk54", name(list, 58));
        // reading the last row scrolled the list to its end, which asks for more again
        TestSupport.idleUntil(() -> true);

        // search as you type
        ((EditText) screen.findViewById(R.id.searchEditText)).setText("meera");
        // Setting the search text filters as it is typed; a single row must match.
        TestSupport.idleUntil(() -> rows(list) == 1);
        assertEquals("Meera Iyer", name(list, 0));

        // row actions: the icons, the row, the avatar, the number
        int[] icons = {R.id.newRxImageView, R.id.newApptImageView, R.id.newDocImageView, R.id.messageImageView, 0};
        // screens[i] is the screen expected for icons[i]; the 0 entry means tapping the row
        // itself, which opens the detail pager.
        Class<?>[] screens = {PrescriptionsActivity.class, PatientAppointmentActivity.class, DocumentsActivity.class,
                MessageActivity.class, PatientsDetailViewPagerActivity.class};
        for (int i = 0; i < icons.length; i++) {
            // A tap can rebind the list, so each round waits until row 0 again shows the searched
            // patient before tapping.
            TestSupport.idleUntil(() -> "Meera Iyer".equals(name(list, 0)));
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            (icons[i] == 0 ? row : row.findViewById(icons[i])).performClick();
            // The screen's simple name is the failure message, so a wrong action is easy to spot;
            // each action must pass the tapped patient, id "304", as the serializable "patient"
            // extra.
            assertEquals(screens[i].getSimpleName(), "304", ((Patient) started(screen, screens[i]).getSerializableExtra("patient")).getId());
        }
        inRow(list, 0, R.id.profileImageView).performClick();
        // The viewer receives the base URL joined to the stored path, under an extra whose key is
        // that same base URL constant.
        assertEquals(Constants.PROFILE_PIC_BASE_URL + "/uploads/profile/meera.jpg",
                started(screen, FullScreenImageActivity.class).getStringExtra(Constants.PROFILE_PIC_BASE_URL));
        inRow(list, 0, R.id.patientNoText).performClick();
        // Tapping the number starts a dial intent with a tel: URI for the patient's mobile rather
        // than placing a call.
        Intent dial = TestSupport.nextStarted(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9844444444", dial.getDataString());
    }

    @Test
    public void pullingTheListDownReloadsIt() {
        PatientsActivity screen = openPatients(DOCTOR, DOCTOR_PASSWORD);
        RecyclerView list = screen.findViewById(R.id.patientsRecyclerView);
        TestSupport.idleUntil(() -> rows(list) > 0);
        // The count is taken before adding a patient, so the refresh must bring exactly one more
        // row.
        int before = rows(list);
        addZed(5100, "Late", "9700000099");

        SwipeRefreshLayout pull = screen.findViewById(R.id.patientsSwipeRefreshLayout);
        // A synthetic drag: down at y 10, moves every 30 pixels down to 600, then up, long enough
        // for the layout to start refreshing.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 600, 0));
        assertTrue(pull.isRefreshing());
        // The refresh starts when the spinner's animation ends; the host's animation runner does
        // not report that end, so it is delivered here as the phone's last frame would.
        for (int i = 0; i < pull.getChildCount(); i++) {
            // The spinner view is matched by simple class name and its onAnimationEnd is called
            // reflectively, which starts the reload.
            if (pull.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                ReflectionHelpers.callInstanceMethod(pull.getChildAt(i), "onAnimationEnd");
            }
        }
        TestSupport.idleUntil(() -> rows(list) == before + 1);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the view is absent, so polls on snackbar text can run before a
        // snackbar exists.
        return view == null ? null : view.getText().toString();
    }

    /** Taps a view; ButterKnife takes the next tap only after the main looper has run. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper after each tap lets the next click through.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void newPatientIsStoredAndListed() {
        // Keeps the controller, not only the activity, so the list screen can be paused and
        // resumed after the form is saved.
        ActivityController<PatientsActivity> patients = Robolectric.buildActivity(PatientsActivity.class,
                TestSupport.nextStarted(clickPatientsTile(openHomeAs(DOCTOR, DOCTOR_PASSWORD)))).setup();
        patients.get().findViewById(R.id.addPatientBtn).performClick();
        CreatePatientActivity form = Robolectric.buildActivity(CreatePatientActivity.class,
                started(patients.get(), CreatePatientActivity.class)).setup().get();
        type(form, R.id.firstNameEditText, "Kiran");
        type(form, R.id.lastNameEditText, "Desai");
        type(form, R.id.contactEditText, "9855555555");
        type(form, R.id.emailEditText, "kiran.desai@mail.example");
        type(form, R.id.cityEditText, "Nashik");
        // The date is typed day first; the store must end up with the year-first form, so the form
        // converts it before sending.
        type(form, R.id.dobEditText, "05-03-1990");
        form.findViewById(R.id.femaleRadioBtn).performClick();
        form.findViewById(R.id.savePatientButton).performClick();
        // The success snackbar appears once the backend has stored the patient; the store is read
        // only after that.
        TestSupport.idleUntil(() -> form.getString(R.string.patient_added_successfully).equals(text(form, R.id.snackbar_text)));
        Store.Patient stored = store.patients.stream().filter(p -> "9855555555".equals(p.mobile)).findFirst().get();
        assertEquals("Kiran Desai", stored.fullName());
        assertEquals("1990-03-05", stored.dob);
        assertEquals("female", stored.gender);
        assertEquals("Nashik", stored.city);
        // The first-name field being empty shows the form clears itself after a successful save.
        assertEquals("", text(form, R.id.firstNameEditText));

        // Pausing and resuming the list screen should reload it; 4 seeded patients plus the new
        // one give 5 rows.
        patients.pause().resume();
        RecyclerView list = patients.get().findViewById(R.id.patientsRecyclerView);
        TestSupport.idleUntil(() -> rows(list) == 5);
        assertEquals("Kiran Desai", name(list, 1));
    }

    @Test
    public void createPatientRefusesAWrongMobileNumber() {
        PatientsActivity patients = openPatients(DOCTOR, DOCTOR_PASSWORD);
        patients.findViewById(R.id.addPatientBtn).performClick();
        CreatePatientActivity form = Robolectric.buildActivity(CreatePatientActivity.class,
                started(patients, CreatePatientActivity.class)).setup().get();
        type(form, R.id.firstNameEditText, "Kiran");
        type(form, R.id.lastNameEditText, "Desai");
        // Five digits are too few for a mobile number.
        type(form, R.id.contactEditText, "98555");
        form.findViewById(R.id.savePatientButton).performClick();
        // The field error is set as part of the tap, so it is checked before any looper idling.
        assertEquals(form.getString(R.string.error_phone), ((EditText) form.findViewById(R.id.contactEditText)).getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Even after idling, the store still has only the 4 seeded patients, so nothing was sent.
        assertEquals(4, store.patients.size());
    }

    private PatientsDetailViewPagerActivity openDetail(String user, String password, long patientId) {
        return openDetail(openPatients(user, password), patientId);
    }

    /** Taps the patient's row (or a view in it) on the list, once the list is there. */
    private View patientRow(PatientsActivity patients, long patientId, int id) {
        RecyclerView list = patients.findViewById(R.id.patientsRecyclerView);
        // Waits for at least the 4 seeded rows before searching them.
        TestSupport.idleUntil(() -> rows(list) >= 4);
        // Row order isn't relied on: each position is scrolled into view and matched by the
        // Patient in the row's tag.
        for (int row = 0; row < rows(list); row++) {
            list.scrollToPosition(row);
            layout(list);
            View item = list.findViewHolderForAdapterPosition(row).itemView;
            if (String.valueOf(patientId).equals(((Patient) item.getTag()).getId())) {
                // An id of 0 returns the whole row, so a tap opens the detail pager instead of an
                // icon's screen.
                return id == 0 ? item : item.findViewById(id);
            }
        }
        // Reached only when no loaded row has this patient id.
        throw new AssertionError("no row for patient " + patientId);
    }

    private PatientsDetailViewPagerActivity openDetail(PatientsActivity patients, long patientId) {
        return detailScreen(patients, patientId).get();
    }

    /**
     * Returns the controller so callers can recreate or destroy the pager later.
     */
    private ActivityController<PatientsDetailViewPagerActivity> detailScreen(PatientsActivity patients, long patientId) {
        patientRow(patients, patientId, 0).performClick();
        ActivityController<PatientsDetailViewPagerActivity> detail = Robolectric.buildActivity(PatientsDetailViewPagerActivity.class,
                started(patients, PatientsDetailViewPagerActivity.class)).setup();
        laidOut(detail);
        return detail;
    }

    private static PatientsDetailViewPagerActivity laidOut(ActivityController<PatientsDetailViewPagerActivity> detail) {
        // Laying out the whole window lets the pager create its fragment pages; idling runs the
        // work they post.
        layout(detail.get().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        return detail.get();
    }

    private <T extends Activity> T openFromRow(PatientsActivity patients, long patientId, int icon, Class<T> cls) {
        patientRow(patients, patientId, icon).performClick();
        return Robolectric.buildActivity(cls, started(patients, cls)).setup().get();
    }

    private static View page(PatientsDetailViewPagerActivity detail, Class<?> fragment) {
        // The page is found by fragment class among those attached; get() throws if none is.
        return detail.getSupportFragmentManager().getFragments().stream().filter(fragment::isInstance).findFirst().get().getView();
    }

    /** The request the app handed to the DownloadManager. */
    private static Uri downloaded() {
        // The shadow DownloadManager records enqueued requests; the wait expects exactly one, so
        // each test downloads only once.
        ShadowDownloadManager manager = shadowOf((DownloadManager) App.get().getSystemService(Context.DOWNLOAD_SERVICE));
        TestSupport.idleUntil(() -> manager.getRequestCount() == 1);
        return shadowOf(manager.getRequest(0)).getUri();
    }

    private static List<String> tabs(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.patientDetailTabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab uses a TextView as its custom view, and its text is the tab title.
            titles.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        return titles;
    }

    @Test
    public void detailPagerShowsHistoryAndSavesAnEditedProfile() {
        PatientsDetailViewPagerActivity detail = openDetail(DOCTOR, DOCTOR_PASSWORD, 301);
        assertEquals(Arrays.asList(detail.getString(R.string.tab_title_profile_detail), detail.getString(R.string.tab_title_profile_rx),
                detail.getString(R.string.tab_title_profile_appt), detail.getString(R.string.tab_title_profile_document),
                detail.getString(R.string.tab_title_profile_message)), tabs(detail));
        // The due amount is loaded asynchronously, so the test waits for it before checking the
        // last-visit text.
        TestSupport.idleUntil(() -> "1000".equals(text(detail, R.id.dueAmountEditText)));
        // The last visit is expected seven days before today, formatted "dd MMM yy" in the default
        // locale, followed by 10:00 AM.
        assertEquals(LocalDate.now().minusDays(7).format(DateTimeFormatter.ofPattern("dd MMM yy", Locale.getDefault())) + " 10:00 AM",
                text(detail, R.id.lvDateEditText));

        // The toolbar action is tapped before the city can be typed; click idles so the later save
        // tap is also taken.
        click(detail, R.id.toolbarIconSubText);
        type(detail, R.id.cityEditText, "Navi Mumbai");
        click(detail, R.id.saveButton);
        TestSupport.idleUntil(() -> detail.getString(R.string.profile_update_success_msg).equals(text(detail, R.id.snackbar_text)));
        assertEquals("Navi Mumbai", patient(301).city);
        // The name is unchanged, so only the edited city was altered.
        assertEquals("Anil Kumar", patient(301).fullName());
    }

    @Test
    public void staffWithoutPrescriptionHasNoRxTabAndAddsDocumentsInThePager() {
        ActivityController<PatientsDetailViewPagerActivity> screen = detailScreen(openPatients(STAFF, STAFF_PASSWORD), 302);
        PatientsDetailViewPagerActivity detail = screen.get();
        // The staff account gets four tabs, with no prescription tab.
        assertEquals(Arrays.asList(detail.getString(R.string.tab_title_profile_detail), detail.getString(R.string.tab_title_profile_appt),
                detail.getString(R.string.tab_title_profile_document), detail.getString(R.string.tab_title_profile_message)), tabs(detail));

        View documents = page(detail, DocumentsFragment.class);
        documents.findViewById(R.id.addDocButton).performClick();
        // Picks an image from the gallery rather than the camera.
        takePhotoAndCrop(detail, false);
        RecyclerView list = documents.findViewById(R.id.docRecyclerView);
        TestSupport.idleUntil(() -> rows(list) == 1);
        Store.Document stored = store.documents.get(0);
        assertEquals(302, stored.patientId);
        // The stored document belongs to patient 302 and its path sits under the patient-resources
        // upload folder.
        assertTrue(stored.path.startsWith("/uploads/patientresources/"));

        // a photo still lands when the phone recreates the pager while the camera is open
        documents.findViewById(R.id.addDocButton).performClick();
        // The pager is recreated between launching the camera and its result; laidOut lays out the
        // new pager so its pages exist again.
        takePhotoAndCrop(detail, true, "documents", () -> laidOut(screen.recreate()));
        TestSupport.idleUntil(() -> store.documents.size() == 2);
    }

    /** The last dialog on screen that has this view (progress dialogs come and go in between). */
    private static Dialog showing(int id) {
        // reduce((a, b) -> b) keeps the last matching dialog; null when none is showing.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id) != null).reduce((a, b) -> b).orElse(null);
    }

    private static Dialog okDialog(String message) {
        // Finds the first showing dialog whose standard message view has exactly this text, or
        // null.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())).findFirst().orElse(null);
    }

    /**
     * The phone's part in adding a photo: the camera writes the file behind the app's FileProvider
     * address, or the gallery hands back a picked file; then the crop screen writes the square image.
     */
    private void takePhotoAndCrop(Activity host, boolean camera) {
        // Uses the documents folder and hands results back to the same activity.
        takePhotoAndCrop(host, camera, "documents", () -> host);
    }

    /** The same, where the phone may recreate the screen (returnedTo) before the camera or gallery answers. */
    private void takePhotoAndCrop(Activity host, boolean camera, String folder, Supplier<Activity> returnedTo) {
        // Grants camera and storage permissions and reports a camera, so the app opens the camera
        // or gallery straight away instead of asking.
        shadowOf(App.get()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(App.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        int choice = camera ? R.id.takePhotoTextView : R.id.chooseGalleryTextView;
        // The chooser dialog offering the camera or gallery option is looked up by that option's
        // view.
        showing(choice).findViewById(choice).performClick();
        // The camera or gallery intent the app started for a result.
        ShadowActivity.IntentForResult source = shadowOf(host).getNextStartedActivityForResult();
        Intent picked = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.intent.getAction());
            Uri target = source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Removing the file name leaves the FileProvider authority and folder, so the
            // assertion checks where the camera is asked to write.
            assertEquals("content://com.fennelix.com.fennelix.provider/" + folder + "/", target.toString().replace(target.getLastPathSegment(), ""));
            // Writes a real image at the file the provider address maps to, as the camera would.
            image(new File(App.get().getExternalFilesDir(folder), target.getLastPathSegment()));
        } else {
            assertEquals(Crop.REQUEST_PICK, source.requestCode);
            // The gallery answer carries a file URI to a PNG in the cache folder.
            picked.setData(Uri.fromFile(image(new File(App.get().getCacheDir(), "scan.png"))));
        }
        // The result goes to whatever activity the supplier returns, which may be a recreated one.
        Activity back = returnedTo.get();
        shadowOf(back).receiveResult(source.intent, Activity.RESULT_OK, picked);
        // After the first result the app must start the crop screen with REQUEST_CROP.
        ShadowActivity.IntentForResult crop = shadowOf(back).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the cropped image at the crop's output path, then returns that path in the
        // result.
        image(new File(out.getPath()));
        shadowOf(back).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    private static File image(File file) {
        try {
            // Parent folders are created first; an IOException becomes an AssertionError so the
            // test fails with its cause.
            file.getParentFile().mkdirs();
            // A blank 40 by 40 RGB PNG is enough for the app to treat the file as an image.
            ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void messageIsSentFromTheMessageScreenAndTheDetailTab() {
        PatientsActivity patients = openPatients(DOCTOR, DOCTOR_PASSWORD);
        MessageActivity screen = openFromRow(patients, 302, R.id.messageImageView, MessageActivity.class);
        type(screen, R.id.messageEditText, "Your reports are ready");
        click(screen, R.id.sendButton);
        TestSupport.idleUntil(() -> screen.getString(R.string.message_sent_successfully).equals(text(screen, R.id.snackbar_text)));

        ActivityController<PatientsDetailViewPagerActivity> detail = detailScreen(patients, 302);
        View tab = page(detail.get(), MessageFragment.class);
        ((EditText) tab.findViewById(R.id.messageEditText)).setText("Please come at 10");
        tab.findViewById(R.id.sendButton).performClick();
        // Waits both for the second stored message and for the tab's field to be cleared after
        // sending.
        TestSupport.idleUntil(() -> store.messages.size() == 2
                && ((EditText) tab.findViewById(R.id.messageEditText)).getText().length() == 0);
        assertEquals(Arrays.asList("Your reports are ready", "Please come at 10"),
                store.messages.stream().map(m -> m.text).collect(Collectors.toList()));
        // Every stored message is for patient 302 from doctor id 1.
        assertTrue(store.messages.stream().allMatch(m -> m.patientId == 302 && m.doctorId == 1));

        // leaving the patient before the answer comes (the stand-in answers once the store is free)
        ((EditText) tab.findViewById(R.id.messageEditText)).setText("Bring your reports");
        // The send and the teardown both happen while the test holds the store's lock, so the
        // pager is gone before the answer; the poll then checks the third message is still stored.
        synchronized (store) {
            tab.findViewById(R.id.sendButton).performClick();
            detail.pause().stop().destroy();
        }
        TestSupport.idleUntil(() -> store.messages.size() == 3);
    }

    @Test
    public void documentsAreAddedFilteredAndDownloaded() {
        DocumentsActivity screen = openFromRow(openPatients(DOCTOR, DOCTOR_PASSWORD), 303, R.id.newDocImageView, DocumentsActivity.class);
        // The empty view being shown means the first load found no documents for this patient.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
        click(screen, R.id.addDocButton);
        takePhotoAndCrop(screen, true);
        RecyclerView list = screen.findViewById(R.id.docRecyclerView);
        TestSupport.idleUntil(() -> rows(list) == 1);
        Store.Document stored = store.documents.get(0);
        assertEquals(303, stored.patientId);

        // A filter that doesn't match hides the new document; "img_" matches its name and brings
        // it back.
        type(screen, R.id.searchDocEditText, "x-ray");
        TestSupport.idleUntil(() -> rows(list) == 0);
        type(screen, R.id.searchDocEditText, "img_");
        TestSupport.idleUntil(() -> rows(list) == 1);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.downloadDocIcon).performClick();
        // The download URL is DOWNLOAD_URL joined to the stored path.
        assertEquals(Constants.DOWNLOAD_URL + stored.path, downloaded().toString());
    }

    @Test
    public void prescriptionWithFiveImagesIsAddedListedByDateAndDownloaded() throws Exception {
        PrescriptionsActivity screen = openFromRow(openPatients(DOCTOR, DOCTOR_PASSWORD), 304, R.id.newRxImageView, PrescriptionsActivity.class);
        TestSupport.idleUntil(() -> screen.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
        click(screen, R.id.addRxButton);
        // The add form is started for a result; its intent is kept so the result can be handed
        // back later.
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        ActivityController<AddPrescriptionActivity> opened = Robolectric.buildActivity(AddPrescriptionActivity.class, add.intent).setup();
        // the phone may recreate the form while the camera is open; the photo still lands in its slot
        click(opened.get(), R.id.addPrescriptionFrame1);
        // The first slot is filled by camera while the form is recreated; the photo must still
        // land in that slot.
        takePhotoAndCrop(opened.get(), true, "prescriptions", () -> opened.recreate().get());
        AddPrescriptionActivity form = opened.get();
        // The slot's cancel icon being visible shows the first image was placed.
        assertEquals(View.VISIBLE, form.findViewById(R.id.cancelImageView1).getVisibility());
        int[] slots = {R.id.addPrescriptionFrame2, R.id.addPrescriptionFrame3, R.id.addPrescriptionFrame4, R.id.addPrescriptionFrame5};
        // The other four slots are filled from the gallery, five images in all.
        for (int slot : slots) {
            click(form, slot);
            takePhotoAndCrop(form, false);
        }
        Spinner clinics = form.findViewById(R.id.doctorHealthCenterSpinner);
        // The clinic list fills asynchronously; position 1 is then selected.
        TestSupport.idleUntil(() -> clinics.getCount() == 2);
        clinics.setSelection(1);
        // Laying out and idling lets the selection take effect before saving.
        layout(form.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        // a refused save is retried, and each image is sent once
        List<Long> doctors = new ArrayList<>(patient(304).doctorIds);
        patient(304).doctorIds.clear();
        click(form, R.id.savePrescriptionButton);
        TestSupport.idleUntil(() -> text(form, R.id.snackbar_text) != null && text(form, R.id.snackbar_text).contains("No such patient"));
        patient(304).doctorIds.addAll(doctors);
        // A second save tap within a second is ignored by the screen, so the test waits it out.
        Thread.sleep(1000);   // the screen takes a second tap on save only after a second
        click(form, R.id.savePrescriptionButton);
        String added = form.getString(R.string.prescription_added_success_msg);
        TestSupport.idleUntil(() -> okDialog(added) != null);
        Store.Prescription stored = store.prescriptions.get(0);
        assertEquals(304, stored.patientId);
        // 22 is the clinic id expected for the clinic at spinner position 1.
        assertEquals(22, stored.docHcId);
        // Exactly five documents show the retry did not send any image twice.
        assertEquals(5, stored.documents.size());

        // button1 is the dialog's positive button; pressing it finishes the form.
        okDialog(added).findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        // Both screens were built separately, so the form's result code and intent are passed to
        // the list screen by hand.
        shadowOf(screen).receiveResult(add.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        RecyclerView list = screen.findViewById(R.id.rxRecyclerView);
        TestSupport.idleUntil(() -> rows(list) == 1);
        // Today's date in UTC in the "dd-MMMM-yyyy" format of the list titles.
        String today = LocalDate.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("dd-MMMM-yyyy", Locale.getDefault()));
        // A date with no prescription empties the list.
        type(screen, R.id.searchRxEditText, "01-January-2001");
        TestSupport.idleUntil(() -> rows(list) == 0);
        type(screen, R.id.searchRxEditText, today);
        TestSupport.idleUntil(() -> rows(list) == 1);
        layout(list);
        assertEquals(today, ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rxTitleText)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the row downloads its first document.
        assertEquals(Constants.DOWNLOAD_URL + stored.documents.get(0).path, downloaded().toString());
    }

    @Test
    public void searchPatientFromBillingReturnsThePickedPatient() {
        HomeActivity home = openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        home.findViewById(R.id.billingLayout).performClick();
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, started(home, BillingActivity.class)).setup().get();
        // The toolbar icon opens the patient picker for a result.
        billing.findViewById(R.id.toolbarImageView).performClick();
        ShadowActivity.IntentForResult search = shadowOf(billing).getNextStartedActivityForResult();
        SearchPatientActivity picker = Robolectric.buildActivity(SearchPatientActivity.class, search.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.existingUserRecyclerView);
        // All 4 seeded patients are listed before searching.
        TestSupport.idleUntil(() -> rows(list) == 4);
        type(picker, R.id.searchEditText, "sharma");
        TestSupport.idleUntil(() -> rows(list) == 1);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a row finishes the picker with RESULT_OK and the chosen Patient as the "patient"
        // extra.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Patient picked = (Patient) shadowOf(picker).getResultIntent().getSerializableExtra("patient");
        assertEquals("302", picked.getId());
        // The picker's result is handed to the billing screen, whose toolbar title then shows the
        // picked patient's name.
        shadowOf(billing).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Sunita Sharma", text(billing, R.id.toolbarTitleText));
    }
}
