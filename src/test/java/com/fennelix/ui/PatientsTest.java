package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.app.Constants;
import com.fennelix.backend.Store;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.ui.activity.CreatePatientActivity;
import com.fennelix.ui.activity.DocumentsActivity;
import com.fennelix.ui.activity.FullScreenImageActivity;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.MessageActivity;
import com.fennelix.ui.activity.PatientAppointmentActivity;
import com.fennelix.ui.activity.PatientsActivity;
import com.fennelix.ui.activity.PatientsDetailViewPagerActivity;
import com.fennelix.ui.activity.PrescriptionsActivity;
import com.fennelix.ui.fragments.DocumentsFragment;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** J19 patient list, J20 create patient, J21 detail pager, J22 message, J23 documents, J24 prescriptions, J25 search picker. */
public class PatientsTest extends BackendTest {

    private static HomeActivity clickPatientsTile(HomeActivity home) {
        home.findViewById(R.id.patientLayout).performClick();
        return home;
    }

    private PatientsActivity openPatients(String user, String password) {
        Intent intent = TestSupport.nextStarted(clickPatientsTile(openHomeAs(user, password)));
        return Robolectric.buildActivity(PatientsActivity.class, intent).setup().get();
    }

    private Store.Patient patient(long id) {
        return store.patients.stream().filter(p -> p.id == id).findFirst().get();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1500);
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A view in the list's row at this position, scrolled into view. */
    private static View inRow(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) inRow(list, position, R.id.patientNameText)).getText().toString();
    }

    private Intent started(Activity activity, Class<?> cls) {
        Intent intent = TestSupport.nextStarted(activity);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void patientListPagesSearchesAndOpensRowActions() {
        for (int i = 0; i < 55; i++) {
            Store.Patient p = new Store.Patient();
            p.id = 5000 + i;
            p.firstName = "Zed";
            p.lastName = String.format("Walk%02d", i);
            p.mobile = "97000000" + String.format("%02d", i);
            p.gender = "male";
            p.doctorIds.add(1L);
            store.patients.add(p);
        }
        patient(304).profilePic = "/uploads/profile/meera.jpg";
        PatientsActivity screen = openPatients(DOCTOR, DOCTOR_PASSWORD);
        RecyclerView list = screen.findViewById(R.id.patientsRecyclerView);
        TestSupport.idleUntil(() -> rows(list) == 50);
        assertEquals("Anil Kumar", name(list, 0));

        // scrolling to the end asks for more
        layout(list);
        list.scrollBy(0, 1000000);
        TestSupport.idleUntil(() -> rows(list) == 59);
        assertEquals("Zed Walk54", name(list, 58));

        // search as you type
        ((EditText) screen.findViewById(R.id.searchEditText)).setText("meera");
        TestSupport.idleUntil(() -> rows(list) == 1);
        assertEquals("Meera Iyer", name(list, 0));

        // row actions: the icons, the row, the avatar, the number
        int[] icons = {R.id.newRxImageView, R.id.newApptImageView, R.id.newDocImageView, R.id.messageImageView, 0};
        Class<?>[] screens = {PrescriptionsActivity.class, PatientAppointmentActivity.class, DocumentsActivity.class,
                MessageActivity.class, PatientsDetailViewPagerActivity.class};
        for (int i = 0; i < icons.length; i++) {
            (icons[i] == 0 ? list.findViewHolderForAdapterPosition(0).itemView : inRow(list, 0, icons[i])).performClick();
            assertEquals("304", ((Patient) started(screen, screens[i]).getSerializableExtra("patient")).getId());
        }
        inRow(list, 0, R.id.profileImageView).performClick();
        assertEquals(Constants.BASE_URL + "/uploads/profile/meera.jpg",
                started(screen, FullScreenImageActivity.class).getStringExtra(Constants.PROFILE_PIC_BASE_URL));
        inRow(list, 0, R.id.patientNoText).performClick();
        Intent dial = TestSupport.nextStarted(screen);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9844444444", dial.getDataString());
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Taps a view; ButterKnife takes the next tap only after the main looper has run. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    @Test
    public void newPatientIsStoredAndListed() {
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
        type(form, R.id.dobEditText, "05-03-1990");
        form.findViewById(R.id.femaleRadioBtn).performClick();
        form.findViewById(R.id.savePatientButton).performClick();
        TestSupport.idleUntil(() -> form.getString(R.string.patient_added_successfully).equals(text(form, R.id.snackbar_text)));
        Store.Patient stored = store.patients.stream().filter(p -> "9855555555".equals(p.mobile)).findFirst().get();
        assertEquals("Kiran Desai", stored.fullName());
        assertEquals("1990-03-05", stored.dob);
        assertEquals("female", stored.gender);
        assertEquals("Nashik", stored.city);
        assertEquals("", text(form, R.id.firstNameEditText));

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
        type(form, R.id.contactEditText, "98555");
        form.findViewById(R.id.savePatientButton).performClick();
        assertEquals(form.getString(R.string.error_phone), ((EditText) form.findViewById(R.id.contactEditText)).getError().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, store.patients.size());
    }

    private PatientsDetailViewPagerActivity openDetail(String user, String password, long patientId) {
        PatientsActivity patients = openPatients(user, password);
        RecyclerView list = patients.findViewById(R.id.patientsRecyclerView);
        TestSupport.idleUntil(() -> rows(list) == 4);
        int row;
        for (row = 0; row < 4; row++) {
            list.scrollToPosition(row);
            layout(list);
            if (String.valueOf(patientId).equals(((Patient) list.findViewHolderForAdapterPosition(row).itemView.getTag()).getId())) {
                break;
            }
        }
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        PatientsDetailViewPagerActivity detail = Robolectric.buildActivity(PatientsDetailViewPagerActivity.class,
                started(patients, PatientsDetailViewPagerActivity.class)).setup().get();
        layout(detail.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    private static List<String> tabs(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.patientDetailTabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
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
        TestSupport.idleUntil(() -> "1000".equals(text(detail, R.id.dueAmountEditText)));
        assertEquals(LocalDate.now().minusDays(7).format(DateTimeFormatter.ofPattern("dd MMM yy", Locale.getDefault())) + " 10:00 AM",
                text(detail, R.id.lvDateEditText));

        click(detail, R.id.toolbarIconSubText);
        type(detail, R.id.cityEditText, "Navi Mumbai");
        click(detail, R.id.saveButton);
        TestSupport.idleUntil(() -> detail.getString(R.string.profile_update_success_msg).equals(text(detail, R.id.snackbar_text)));
        assertEquals("Navi Mumbai", patient(301).city);
        assertEquals("Anil Kumar", patient(301).fullName());
    }

    @Test
    public void staffWithoutPrescriptionHasNoRxTabAndAddsDocumentsInThePager() {
        PatientsDetailViewPagerActivity detail = openDetail(STAFF, STAFF_PASSWORD, 302);
        assertEquals(Arrays.asList(detail.getString(R.string.tab_title_profile_detail), detail.getString(R.string.tab_title_profile_appt),
                detail.getString(R.string.tab_title_profile_document), detail.getString(R.string.tab_title_profile_message)), tabs(detail));

        View documents = detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DocumentsFragment).findFirst().get().getView();
        documents.findViewById(R.id.addDocButton).performClick();
        pickFromGalleryAndCrop(detail);
        RecyclerView list = documents.findViewById(R.id.docRecyclerView);
        TestSupport.idleUntil(() -> rows(list) == 1);
        Store.Document stored = store.documents.get(0);
        assertEquals(302, stored.patientId);
        assertTrue(stored.path.startsWith("/uploads/patientresources/"));
    }

    /** The phone's part in adding a photo: a gallery pick, then the crop screen writes the square image. */
    private void pickFromGalleryAndCrop(Activity host) {
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(App.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseGalleryTextView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(new File(App.get().getCacheDir(), "scan.png")))));
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(out.getPath()));
        shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    private static File image(File file) {
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", file);
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
