/*
 * Home dashboard that, on creation, loads clinic and doctor lists behind a progress dialog, asks
 * for camera, phone state and storage permissions, and sends the push token to the server.
 * Permission outcomes are stored as the read_phone_state_permission_granted preference and are
 * followed by starting CallDetectService, which onStart also starts whenever Utils reports it not
 * running. Each resume replays the tile animations and reads the fte_step preference to show or
 * dismiss a setup-step dialog whose OK button opens the matching setup screen. Tile taps open
 * feature screens, and for the staff group four of them are checked against the comma-separated
 * staff_permission preference.
 */
package com.fennelix.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.gcm.GCMManager;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.ClinicRequestService;
import com.fennelix.ui.base.BaseDrawerActivity;
import com.fennelix.utils.Utils;
import com.fennelix.widgets.callreceiver.CallDetectService;

import java.util.Arrays;

public class HomeActivity extends BaseDrawerActivity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it must
     * stay distinct from any other permission request code this activity uses.
     */
    private static final int PERMISSION_REQUEST_ALL = 210;

    private LogFactory.Log log = LogFactory.getLog(HomeActivity.class);

    @BindView(R.id.horizontalLayoutOne)
    LinearLayout horizontalLayoutOne;

    @BindView(R.id.horizontalLayoutTwo)
    LinearLayout horizontalLayoutTwo;

    @BindView(R.id.horizontalLayoutThree)
    LinearLayout horizontalLayoutThree;

    @BindView(R.id.patientLayout)
    ViewGroup patientLayout;

    @BindView(R.id.appointmentLayout)
    ViewGroup appointmentLayout;

    @BindView(R.id.contactUsLayout)
    ViewGroup contactUsLayout;

    @BindView(R.id.dentalLabLayout)
    ViewGroup dentalLabLayout;

    @BindView(R.id.billingLayout)
    ViewGroup billingLayout;

    @BindView(R.id.settingLayout)
    ViewGroup settingLayout;

    /**
     * Only one setup-step dialog is tracked: showFteStepsCustomDialog dismisses the previous one
     * before replacing this reference, and checkFteStepsValid dismisses it once the step reaches
     * 4.
     */
    private AlertDialog fteStepsAlertDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the service only when it is not already running; the permission paths below start
        // it without this check.
        if (!Utils.isMyServiceRunning(HomeActivity.this, CallDetectService.class)) {
            Intent callDetectServiceIntent = new Intent(HomeActivity.this, CallDetectService.class);
            startService(callDetectServiceIntent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_layout;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setActionBarTitle(getString(R.string.toolbar_title_Home_screen));
        // Only the doctor-list callbacks hide this dialog, so it stays up until that request
        // finishes, whatever happens to the clinic-list request.
        showProgressDialog(getString(R.string.progress_dialog_default_msg), false);
        ClinicRequestService.get().loadClinicList(new CallbackInterface() {
            @Override
            public void onSuccess(Object response) {
                log.verbose("loadClinicList onSuccess");
            }

            @Override
            public void onFailure(String error) {
                log.verbose("loadClinicList onFailure error: " + error);
                // A clinic-list failure only reports the error and leaves hiding the progress
                // dialog to the doctor-list callbacks.
                showSnackBarWithColor(error, ContextCompat.getColor(HomeActivity.this, R.color.red));
            }
        }, false);

        ClinicRequestService.get().loadDoctorList(new CallbackInterface() {

            @Override
            public void onSuccess(Object response) {
                log.verbose("");
                hideProgressDialog();
            }

            @Override
            public void onFailure(String error) {
                log.verbose("");
                hideProgressDialog();
                showSnackBarWithColor(error, ContextCompat.getColor(HomeActivity.this, R.color.red));
            }
        }, false);

        // Runs on every creation, so a recreated activity asks again for any permission still
        // missing.
        checkReadPhoneStatePermission();
        GCMManager.getInstance().sendGCMTokenToServer();
    }

    private void checkReadPhoneStatePermission() {
        // Despite the method name, all four permissions are requested together, and this order
        // fixes the indexes read in onRequestPermissionsResult: 0 camera, 1 phone state, 2 and 3
        // storage.
        String CAMERA_PERMISSION = Manifest.permission.CAMERA;
        String READ_PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;
        String READ_EXTERNAL_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
        String WRITE_EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        String[] requiredPermissions = new String[] {
                CAMERA_PERMISSION,
                READ_PHONE_STATE_PERMISSION,
                READ_EXTERNAL_STORAGE_PERMISSION,
                WRITE_EXTERNAL_STORAGE_PERMISSION
        };

        if (!hasPermissions(this, requiredPermissions)) {
            // The system prompts only for permissions not yet granted; the outcome arrives later
            // in onRequestPermissionsResult under PERMISSION_REQUEST_ALL.
            ActivityCompat.requestPermissions(this, requiredPermissions, PERMISSION_REQUEST_ALL);
        } else {
            // Already granted, so no result comes: the flag that a logout cleared is written here.
            App.get().getDefaultSharedPrefEditor().putBoolean("read_phone_state_permission_granted", true).commit();
            startService(new Intent(HomeActivity.this, CallDetectService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForUpdateAvailableFromServer(false);
        // One top-down animation instance drives both upper rows so they move in step, while the
        // bottom row slides up with its own animation.
        Animation topDownAnimation = AnimationUtils.loadAnimation(this, R.anim.top_down);
        horizontalLayoutOne.startAnimation(topDownAnimation);
        horizontalLayoutTwo.startAnimation(topDownAnimation);
        Animation bottomUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        horizontalLayoutThree.startAnimation(bottomUpAnimation);
        // Checked on every resume so that coming back from a setup screen with fte_step changed
        // either advances or dismisses the dialog.
        checkFteStepsValid();
    }

    private void checkFteStepsValid() {
        // A missing fte_step defaults to 4, which means setup is done. Steps 1 to 3 show their
        // dialog with cancelable false, so Back cannot close it; 0 or a negative value also takes
        // this branch, but the dialog gets no image or text and OK opens nothing.
        int fteStep = App.get().getDefaultAppSharedPreferences().getInt("fte_step", 4);
        log.verbose("checkFteStepsValid fteStep: " + fteStep);
        if (fteStep < 4) {
            showFteStepsCustomDialog(fteStep, false);
        } else {
            if (fteStepsAlertDialog != null && fteStepsAlertDialog.isShowing()) {
                fteStepsAlertDialog.dismiss();
            }
        }
    }

    @OnClick(R.id.appointmentLayout)
    public void onAppointmentViewClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        // Staff check: staff_permission is consulted only when group_name is exactly staff; any
        // other group, including the empty default, goes straight through.
        String groupName = App.get().getDefaultAppSharedPreferences().getString("group_name", "");
        // split(",") needs exact tokens: appointment,patient grants patient, but a space after a
        // comma would stop a match; an empty preference gives one empty token, so a staff user is
        // refused on every checked tile.
        String[] staffPermissionsArray = App.get().getDefaultAppSharedPreferences().getString("staff_permission", "").split(",");
        if ("staff".equals(groupName) && !Arrays.asList(staffPermissionsArray).contains("appointment")) {
            showSnackBarWithColor(getString(R.string.staff_not_authorized_appointment), ContextCompat.getColor(this, R.color.red));
            return;
        }
        startActivity(new Intent(HomeActivity.this, AppointmentsActivity.class));
    }

    @OnClick(R.id.patientLayout)
    public void onPatientViewClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        String groupName = App.get().getDefaultAppSharedPreferences().getString("group_name", "");
        String[] staffPermissionsArray = App.get().getDefaultAppSharedPreferences().getString("staff_permission", "").split(",");
        if ("staff".equals(groupName) && !Arrays.asList(staffPermissionsArray).contains("patient")) {
            showSnackBarWithColor(getString(R.string.staff_not_authorized_patient), ContextCompat.getColor(this, R.color.red));
            return;
        }
        startActivity(new Intent(HomeActivity.this, PatientsActivity.class));
    }

    @OnClick(R.id.settingLayout)
    public void onSettingViewClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        String groupName = App.get().getDefaultAppSharedPreferences().getString("group_name", "");
        String[] staffPermissionsArray = App.get().getDefaultAppSharedPreferences().getString("staff_permission", "").split(",");
        if ("staff".equals(groupName) && !Arrays.asList(staffPermissionsArray).contains("setting")) {
            showSnackBarWithColor(getString(R.string.staff_not_authorized_setting), ContextCompat.getColor(this, R.color.red));
            return;
        }
        startActivity(new Intent(HomeActivity.this, SettingActivity.class));
    }

    @OnClick(R.id.dentalLabLayout)
    public void onEmailUsViewClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        // This tile opens the dental lab orders with no staff check.
        startActivity(new Intent(HomeActivity.this, DentalLabOrdersActivity.class));
    }

    @OnClick(R.id.contactUsLayout)
    public void onContactUsViewClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        log.verbose("On number clicked: +915550100100");
        String telephoneNumber = "+915550100100";
        // Same dial intent as on the help screen: the dialer opens with the number filled in and
        // needs no call permission.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + telephoneNumber));
        startActivity(dialIntent);
    }

    @OnClick(R.id.billingLayout)
    public void onBillingViewClicked(View view){
        // Ignore repeated clicks that come too soon.
        if (isTooEarlyMultipleClicks(view)) {
            return;
        }
        String groupName = App.get().getDefaultAppSharedPreferences().getString("group_name", "");
        String[] staffPermissionsArray = App.get().getDefaultAppSharedPreferences().getString("staff_permission", "").split(",");
        if ("staff".equals(groupName) && !Arrays.asList(staffPermissionsArray).contains("billing")) {
            showSnackBarWithColor(getString(R.string.staff_not_authorized_billing), ContextCompat.getColor(this, R.color.red));
            return;
        }
        startActivity(new Intent(HomeActivity.this, BillingActivity.class));
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 permissions are granted at install, so the result is true; a null context,
        // a null array or an empty one also gives true. Otherwise the first permission not granted
        // returns false; for example, camera granted and phone state denied stops at the second
        // entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_ALL:
                // An interrupted request can deliver an empty result array; with fewer than four
                // entries nothing is stored and the service is not started.
                if (grantResults.length < 4) {
                    break;
                }
                int cameraPermission = grantResults[0];
                int readPhoneStatePermission = grantResults[1];
                int readExternalStoragePermission = grantResults[2];
                int writeExternalStoragePermission = grantResults[3];
                // Only the phone state result at index 1 is stored; the service starts whether or
                // not it was granted, and the flag records which.
                App.get().getDefaultSharedPrefEditor().putBoolean("read_phone_state_permission_granted", readPhoneStatePermission == PackageManager.PERMISSION_GRANTED).commit();
                startService(new Intent(HomeActivity.this, CallDetectService.class));
                break;
            default:
                break;
        }
    }

    private void showFteStepsCustomDialog(int fteStep, boolean isCancelable) {
        // Showing a dialog for a finishing activity can fail for lack of a valid window, so it
        // returns early; the same check guards show below.
        if (isFinishing()) {
            return;
        }
        // Dismiss old instance.
        if (fteStepsAlertDialog != null && fteStepsAlertDialog.isShowing()) {
            fteStepsAlertDialog.dismiss();
        }

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View view = layoutInflaterAndroid.inflate(R.layout.alert_dialog_fte_steps_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView fteStepText = (TextView) view.findViewById(R.id.fteStepText);
        Button okButton = (Button) view.findViewById(R.id.okButton);

        switch (fteStep) {
            case 1:
                imageView.setImageResource(R.drawable.fte_step_basic_detail_image);
                fteStepText.setText(getString(R.string.fte_step_basic_detail_msg));
                break;
            case 2:
                imageView.setImageResource(R.drawable.fte_step_health_center_image);
                fteStepText.setText(getString(R.string.fte_step_health_center_msg));
                break;
            case 3:
                imageView.setImageResource(R.drawable.fte_step_time_schedule_image);
                fteStepText.setText(getString(R.string.fte_step_time_schedule_msg));
                break;
            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        // The dialog's own setCancelable comes after the builder's, so isCancelable decides;
        // checkFteStepsValid passes false.
        fteStepsAlertDialog = builder.create();
        fteStepsAlertDialog.setCancelable(isCancelable);

        if (!isFinishing()) {
            if (fteStepsAlertDialog.isShowing()) {
                fteStepsAlertDialog.cancel();
            }
            fteStepsAlertDialog.show();
            // The width is set after show, since layout set earlier can be replaced when the
            // dialog appears; MATCH_PARENT widens the dialog to the screen.
            Window window = fteStepsAlertDialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // fteStep is read inside this listener, so the parameter must stay effectively final.
            // The dialog is dismissed before the launch so it does not stay over the next screen,
            // and the step-to-screen mapping must match the image and text switch above.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fteStepsAlertDialog != null) {
                        fteStepsAlertDialog.dismiss();
                    }
                    switch (fteStep) {
                        case 1:
                            launchSelectedActivityWithoutFinish(AddSpecializationActivity.class);
                            break;
                        case 2:
                            launchSelectedActivityWithoutFinish(SignUpAddHealthCenterActivity.class);
                            break;
                        case 3:
                            launchSelectedActivityWithoutFinish(SignUpAddClinicTimeScheduleActivity.class);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }
}
