/*
 * Exercises the doctor's settings screen and the screens it leads to, all against the fake
 * backend's store. It covers loading and saving the profile, refusing a bad email, replacing the
 * profile picture from the gallery, adding health-centre photos from the camera, and opening
 * pictures full screen from three places. The helpers crop and takePhoto play the outside apps:
 * they write PHOTO where the request's output Uri points and hand RESULT_OK back, so the app's own
 * code handles the results. openSettings keeps Home in a field that later steps use to open
 * screens again, and row forces a layout pass so off-screen RecyclerView rows get view holders.
 */
package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.app.Constants;
import com.fennelix.backend.Store;
import com.fennelix.ui.activity.FullScreenImageActivity;
import com.fennelix.ui.activity.HealthCenterDetailActivity;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.PatientsActivity;
import com.fennelix.ui.activity.SettingActivity;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.Supplier;

/** Profile, profile picture, health centres, full-screen image. */
public class SettingsTest extends BackendTest {

    /** A small picture, as the camera, the gallery or the crop screen would write it. */
    private static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4EWCDFTEMLQkAWbdVAWo82ZEAAAAASUVORK5CYII=");

    /**
     * Set only by openSettings; tests that reopen settings or go to Patients rely on it having run
     * first.
     */
    private HomeActivity home;

    /**
     * The store's doctor record with id 1, the one the signed-in account edits; get() fails the
     * test if it is missing.
     */
    private Store.Doctor doctor() {
        return store.doctors.stream().filter(d -> d.id == 1).findFirst().get();
    }

    /** Signs in, taps the Settings tile and waits for the profile to load. */
    private SettingActivity openSettings() {
        home = openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        // Drains activities started while Home opened, so nextStarted after the tile click returns
        // the settings screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.settingLayout).performClick();
        return loaded(TestSupport.open(SettingActivity.class, TestSupport.nextStarted(home)));
    }

    private static SettingActivity loaded(SettingActivity settings) {
        // The email field serves as a loaded marker: it stays empty until the profile request has
        // filled the form.
        TestSupport.idleUntil(() -> !text(settings, R.id.emailEditText).isEmpty());
        return settings;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** A picture loaded by Glide (not the placeholder from the resources). */
    private static boolean showsPicture(ImageView view) {
        Drawable d = view.getDrawable();
        // A RoundedBitmapDrawable always counts as a picture; a plain BitmapDrawable counts only
        // when Robolectric records no positive source resource id, which excludes placeholders
        // inflated from resources.
        return d instanceof RoundedBitmapDrawable || d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0;
    }

    private static void allowCameraAndStorage() {
        // Grants the permissions on the shadow application so the app's runtime checks pass
        // without a prompt, and declares a camera feature on the package manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /** Plays android-crop's CropImageActivity: writes the cropped picture to its output and hands the result back. */
    private static void crop(Activity activity) throws Exception {
        Intent crop = TestSupport.nextStarted(activity);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop request names its output in MediaStore.EXTRA_OUTPUT; writing PHOTO at that file
        // path gives the app a real file to upload.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), PHOTO);
        // Returns the same output Uri in the result, as the crop screen does.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    /** Row i of a list, scrolled into view as on a tall screen. */
    private static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        // An exact 1000 by 4000 pixel measure and layout give the list room to bind the
        // scrolled-to row; without this pass the holder for position i can be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String rowText(RecyclerView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileIsLoadedEditedSavedAndReadBack() {
        doctor().verified = false;   // not yet verified by the admin: names, email and number may change
        SettingActivity settings = openSettings();
        assertEquals("Ravi Mehta", text(settings, R.id.fullNameText));
        assertEquals("Ravi", text(settings, R.id.firstNameEditText));
        assertEquals("Mehta", text(settings, R.id.lastNameEditText));
        assertEquals("9876543210", text(settings, R.id.contactEditText));
        assertEquals("ravi.mehta@clinicdesk.example", text(settings, R.id.emailEditText));
        assertEquals("12-April-1980", text(settings, R.id.dobEditText));
        assertTrue(((RadioButton) settings.findViewById(R.id.maleRadioBtn)).isChecked());
        // Fields start read-only; the toolbar icon below switches the form into editing.
        assertFalse(settings.findViewById(R.id.lastNameEditText).isEnabled());

        settings.findViewById(R.id.toolbarIconText).performClick();
        assertTrue(settings.findViewById(R.id.lastNameEditText).isEnabled());
        type(settings, R.id.lastNameEditText, "Mehra");
        type(settings, R.id.contactEditText, "9876500099");
        type(settings, R.id.emailEditText, "ravi.mehra@clinicdesk.example");
        // Typed in the form's day-monthname-year display format; the store must receive it as
        // 1981-03-05.
        type(settings, R.id.dobEditText, "05-March-1981");
        settings.findViewById(R.id.femaleRadioBtn).performClick();
        settings.findViewById(R.id.saveButton).performClick();
        // Saving is asynchronous; the other stored fields are asserted only after the last-name
        // change has been seen.
        TestSupport.idleUntil(() -> "Mehra".equals(doctor().lastName));
        assertEquals("9876500099", doctor().mobileNumber);
        assertEquals("ravi.mehra@clinicdesk.example", doctor().email);
        assertEquals("1981-03-05", doctor().dateOfBirth);
        assertEquals("female", doctor().gender);
        // The app also caches the last name in shared preferences, which can update after the
        // store does, so it is polled separately.
        TestSupport.idleUntil(() -> "Mehra".equals(App.get().getDefaultAppSharedPreferences().getString("last_name", "")));

        // Opens a new SettingActivity straight from Home, so the values shown come from a fresh
        // load rather than from the edited form.
        SettingActivity again = loaded(TestSupport.open(SettingActivity.class, new Intent(home, SettingActivity.class)));
        assertEquals("Ravi Mehra", text(again, R.id.fullNameText));
        assertEquals("9876500099", text(again, R.id.contactEditText));
        assertEquals("05-March-1981", text(again, R.id.dobEditText));
        assertTrue(((RadioButton) again.findViewById(R.id.femaleRadioBtn)).isChecked());
    }

    @Test
    public void anInvalidEmailIsRefusedOnTheProfile() {
        doctor().verified = false;
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.toolbarIconText).performClick();
        type(settings, R.id.emailEditText, "ravi.mehta@");
        settings.findViewById(R.id.saveButton).performClick();
        // The error is set on click and no request reaches the store, whose email stays unchanged.
        assertEquals(settings.getString(R.string.error_email), ((EditText) settings.findViewById(R.id.emailEditText)).getError().toString());
        assertEquals("ravi.mehta@clinicdesk.example", doctor().email);
    }

    @Test
    public void aNewProfilePictureFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
        allowCameraAndStorage();
        SettingActivity settings = openSettings();
        // The avatar opens the full-screen viewer, which holds the change-picture action.
        settings.findViewById(R.id.profileImageView).performClick();
        Intent fullScreen = TestSupport.nextStarted(settings);
        FullScreenImageActivity viewer = TestSupport.open(FullScreenImageActivity.class, fullScreen);
        TestSupport.idleUntil(() -> showsPicture(viewer.findViewById(R.id.fullScreenImageView)));

        // toolbarIconSubText opens the picture-source dialog; its gallery choice must send
        // ACTION_GET_CONTENT.
        viewer.findViewById(R.id.toolbarIconSubText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chooseGalleryTextView).performClick();
        Intent gallery = TestSupport.nextStarted(viewer);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // The gallery result points at a real file in the cache dir, so the app can read bytes
        // through the returned Uri.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-photo.png");
        Files.write(picked.toPath(), PHOTO);
        shadowOf(viewer).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // After the gallery result the app requests a crop, which crop() answers.
        crop(viewer);

        // The new path must differ from the seeded picture's file name, so a match proves an
        // upload replaced it.
        TestSupport.idleUntil(() -> doctor().profilePic.startsWith("/uploads/profile/") && !doctor().profilePic.endsWith("ravi_mehta.png"));
        String path = doctor().profilePic;
        assertNotNull(store.file(path));
        String updated = viewer.getString(R.string.update_success_msg);
        // Waits for the success AlertDialog whose message text is the update-success string.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && updated.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // The preference must hold the same server path the store recorded.
        assertEquals(path, App.get().getDefaultAppSharedPreferences().getString("profile_pic", ""));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the dialog must finish the viewer with RESULT_OK.
        TestSupport.idleUntil(viewer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

        ImageView avatar = settings.findViewById(R.id.profileImageView);
        // Clearing the avatar first means showsPicture can only pass once Settings loads the
        // picture again after the result.
        avatar.setImageDrawable(null);
        // Hands the viewer's RESULT_OK back to Settings as its reply to the fullScreen intent.
        shadowOf(settings).receiveResult(fullScreen, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> showsPicture(avatar));
    }

    @Test
    public void theOwnerUploadsAHealthCentrePhotoTakenWithTheCamera() throws Exception {
        allowCameraAndStorage();
        SettingActivity settings = openSettings();
        RecyclerView list = settings.findViewById(R.id.healthCenterRecyclerView);
        // Waiting for exactly two rows also waits for the seeded doctor's health centres to load.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Smile Dental Care", rowText(list, 0, R.id.healthCenterText));
        assertEquals("City Care Clinic", rowText(list, 1, R.id.healthCenterText));
        row(list, 0).performClick();

        // A controller rather than a bare activity, so the screen can be recreated mid-flow below.
        ActivityController<HealthCenterDetailActivity> screen = TestSupport.screen(HealthCenterDetailActivity.class, TestSupport.nextStarted(settings));
        HealthCenterDetailActivity detail = screen.get();
        assertEquals("Smile Dental Care", text(detail, R.id.nameEditText));
        assertEquals("02226001234", text(detail, R.id.contactEditText));
        assertEquals("12 MG Road", text(detail, R.id.addressEditText));
        assertEquals("500", text(detail, R.id.feesEditText));
        TestSupport.idleUntil(() -> showsPicture(detail.findViewById(R.id.healthCenterProfileImageView)));
        // With no photos yet the empty upload tile is shown; after the first upload it must be
        // gone.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.emptyUploadHealthCenterImage).getVisibility());

        // the phone may recreate the screen while the camera is open; the photo still lands
        detail.findViewById(R.id.emptyUploadHealthCenterImage).performClick();
        // The supplier recreates the activity after the camera intent has gone out and before its
        // result arrives, so the result and the crop reach the new instance.
        takePhoto(detail, () -> screen.recreate().get());
        HealthCenterDetailActivity shown = screen.get();

        // Clinic 11 is the store record behind the first row, the centre whose photos grow here.
        Store.Clinic clinic = store.clinics.stream().filter(c -> c.id == 11).findFirst().get();
        TestSupport.idleUntil(() -> clinic.images.size() == 1);
        assertTrue(clinic.images.get(0).path.startsWith("/uploads/healthCentres/"));
        assertNotNull(store.file(clinic.images.get(0).path));
        RecyclerView photos = shown.findViewById(R.id.healthCenterPhotoRecyclerView);
        TestSupport.idleUntil(() -> photos.getVisibility() == View.VISIBLE && photos.getAdapter() != null);
        // The grid holds one photo plus the upload tile, so two items.
        assertEquals(2, photos.getAdapter().getItemCount());   // the photo and the owner's upload tile
        assertEquals(View.GONE, shown.findViewById(R.id.emptyUploadHealthCenterImage).getVisibility());

        // a second photo, from the grid's upload tile, goes beside the first
        String first = clinic.images.get(0).path;
        // Row 1 of the grid is the upload tile, after the single photo at row 0.
        row(photos, 1).findViewById(R.id.uploadHealthCenterImage).performClick();
        takePhoto(shown);
        TestSupport.idleUntil(() -> clinic.images.size() == 2 && photos.getAdapter().getItemCount() == 3);
        // The newer photo is stored first, so the earlier one moves to index 1.
        assertEquals(first, clinic.images.get(1).path);
    }

    /** Takes the capture dialog's camera choice, plays the camera and the crop. */
    private static void takePhoto(Activity detail) throws Exception {
        // No recreation here: the result goes back to the same activity.
        takePhoto(detail, () -> detail);
    }

    /** The same, where the phone may recreate the screen (returnedTo) while the camera is open. */
    private static void takePhoto(Activity detail, Supplier<Activity> returnedTo) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhotoTextView).performClick();
        Intent camera = TestSupport.nextStarted(detail);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture Uri must be a content Uri under the app's provider authority.
        assertEquals("com.fennelix.com.fennelix.provider", shot.getAuthority());
        // Writes PHOTO into the external "profile" files dir under the Uri's last path segment,
        // where the app then reads the shot from.
        Files.write(new File(detail.getExternalFilesDir("profile"), shot.getLastPathSegment()).toPath(), PHOTO);
        // Resolved only after the camera intent is sent, so a recreating supplier swaps the screen
        // while the camera would be open.
        Activity back = returnedTo.get();
        shadowOf(back).receiveResult(camera, Activity.RESULT_OK, null);
        crop(back);
    }

    @Test
    public void picturesOpenFullScreenFromPatientsSettingsAndTheHealthCentre() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.profileImageView).performClick();
        FullScreenImageActivity mine = TestSupport.open(FullScreenImageActivity.class, TestSupport.nextStarted(settings));
        // Opened from Settings, the viewer carries the my-profile title and shows the
        // change-picture icon; from a health centre or a patient that icon is gone.
        assertEquals(settings.getString(R.string.my_profile_text), text(mine, R.id.fullScreenTitle));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.toolbarIconSubText).getVisibility());
        TestSupport.idleUntil(() -> showsPicture(mine.findViewById(R.id.fullScreenImageView)));

        RecyclerView list = settings.findViewById(R.id.healthCenterRecyclerView);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        row(list, 0).performClick();
        HealthCenterDetailActivity detail = TestSupport.open(HealthCenterDetailActivity.class, TestSupport.nextStarted(settings));
        detail.findViewById(R.id.healthCenterProfileImageView).performClick();
        FullScreenImageActivity logo = TestSupport.open(FullScreenImageActivity.class, TestSupport.nextStarted(detail));
        assertEquals("Smile Dental Care", text(logo, R.id.fullScreenTitle));
        assertEquals(View.GONE, logo.findViewById(R.id.toolbarIconSubText).getVisibility());
        TestSupport.idleUntil(() -> showsPicture(logo.findViewById(R.id.fullScreenImageView)));

        // home is the Home activity kept by openSettings; its patient tile opens the patient list.
        home.findViewById(R.id.patientLayout).performClick();
        PatientsActivity patients = TestSupport.open(PatientsActivity.class, TestSupport.nextStarted(home));
        RecyclerView patientList = patients.findViewById(R.id.patientsRecyclerView);
        TestSupport.idleUntil(() -> patientList.getAdapter() != null && patientList.getAdapter().getItemCount() > 0);
        View anil = null;
        // Lays out and reads each row in turn until the wanted patient is found; if none matches,
        // anil stays null and the click below throws.
        for (int i = 0; i < patientList.getAdapter().getItemCount() && anil == null; i++) {
            if ("Anil Kumar".equals(rowText(patientList, i, R.id.patientNameText))) {
                anil = row(patientList, i);
            }
        }
        anil.findViewById(R.id.profileImageView).performClick();
        Intent fromPatients = TestSupport.nextStarted(patients);
        // The picture URL travels under an extra whose key is the PROFILE_PIC_BASE_URL constant
        // itself, and its value is that base plus the patient's stored path.
        assertEquals(Constants.PROFILE_PIC_BASE_URL + "/uploads/profile/anil_kumar.png", fromPatients.getStringExtra(Constants.PROFILE_PIC_BASE_URL));
        FullScreenImageActivity patient = TestSupport.open(FullScreenImageActivity.class, fromPatients);
        assertEquals("Anil Kumar", text(patient, R.id.fullScreenTitle));
        assertEquals(View.GONE, patient.findViewById(R.id.toolbarIconSubText).getVisibility());
        TestSupport.idleUntil(() -> showsPicture(patient.findViewById(R.id.fullScreenImageView)));
    }
}
