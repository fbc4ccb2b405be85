/*
 * Wraps each child screen's layout in a shared toolbar frame with custom fonts, and gives
 * subclasses common UI helpers: one progress dialog, toasts, snack bars anchored to the content
 * frame, click debouncing and a no-network dialog. The no-network dialog is driven by a
 * connectivity receiver and the event bus, both registered from onStart to onStop, so only started
 * activities react; the event bus also delivers notification events that can confirm an
 * appointment. Two nested AsyncTasks load stored health centers and doctors into spinners through
 * the shared healthCenterModelList field, then call empty hook methods that subclasses override.
 * setContentView inflates into the frame found in onCreate, so subclasses call it only after
 * super.onCreate.
 */
package com.fennelix.ui.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.events.Events;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DoctorsListModel;
import com.fennelix.models.GCMMessageReceivedModel;
import com.fennelix.models.HealthCenterModel;
import com.fennelix.models.SlotDataModel;
import com.fennelix.receiver.OTPVerificationSMSReceiver;
import com.fennelix.receiver.SmsListener;
import com.fennelix.rest.models.responses.AppointmentResponse;
import com.fennelix.rest.service.AppointmentRequestService;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.DoctorRelatedRequestService;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base App Compat Activity which handles back stack transitions.
 *
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Shared by the activity and its anonymous callbacks; NetworkChangeReceiver declares its own
     * logger that shadows this one.
     */
    private static final LogFactory.Log log = LogFactory.getLog(BaseAppCompatActivity.class);

    /**
     * Frame that child layouts are inflated into; in drawer mode it is the platform content frame
     * instead of the base layout's frame.
     */
    protected FrameLayout contentLayout;
    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    protected ImageView toolbarImageView;
    /**
     * Set only in setContentView, and makeSnackBar anchors every snack bar to it, so snack bars
     * need a layout set through that method first.
     */
    protected ViewGroup snackBarAnchorView;
    public TextView toolbarSubTitleText;

    /**
     * Written by FetchDoctorsListAsyncTask on its background thread and read in onPostExecute;
     * subclasses can read it once that task has finished.
     */
    protected List<DoctorsListModel> doctorFilteredListBasedOnHealthCenterId;

    /**
     * Created once in initProgressBar and reused by every show and hide call; it stays null if
     * creation threw, which the try blocks in the show and hide methods absorb.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-null only while registered, so it doubles as the flag that keeps register and unregister
     * from running twice.
     */
    private NetworkChangeReceiver networkChangeReceiver;
    private AlertDialog alertDialog;
    /**
     * Last accepted click time per view id; views that share an id share one timestamp.
     */
    private final SparseArray<Long> viewClickTimeStampSparseArray = new SparseArray<>();
    /**
     * Shared by both async tasks: the clinic task always reloads it, the doctor task loads it only
     * when it is still null.
     */
    private List<HealthCenterModel> healthCenterModelList;
    /**
     * Static, so it outlives a single activity; onDestroy clears it only when this activity owns
     * it.
     */
    private static Dialog noNetworkAlertDialog;

    /**
     * Returning false hides the toolbar in initActionBar instead of making it the support action
     * bar; only consulted when the base layout is used.
     */
    protected boolean toolbarNeeded() {
        return true;
    }

    /* Override this method if you want child activity with Drawer. */
    protected boolean isChildActivityContainsDrawer() {
        // When true, onCreate skips the base layout and initView, so the toolbar fields stay null
        // and the toolbar helpers have nothing to act on unless the subclass assigns them.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so events and connectivity broadcasts reach
        // this activity only while it is started.
        App.get().getEventBus().register(this);
        registerNetworkChangeReceiver();
        // Enter from the right and exit to the left for forward navigation; onStop applies the
        // mirrored pair.
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left);
    }

    @Override
    protected void onStop() {
        super.onStop();

        App.get().getEventBus().unregister(this);
        unregisterNetworkChangeReceiver();
        // Mirror of the onStart animations, used when leaving the screen.
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping must happen here, before any view is inflated, so that inflated text views pick
        // up the custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void registerNetworkChangeReceiver() {
        // Guard keeps at most one receiver per activity even if this runs again before an
        // unregister.
        if (networkChangeReceiver == null) {
            networkChangeReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkChangeReceiver, intentFilter);
        }
    }

    private void unregisterNetworkChangeReceiver() {
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
            // Cleared so the next onStart registers a fresh receiver.
            networkChangeReceiver = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a drawer the base layout is installed through super.setContentView, because this
        // class's own setContentView only inflates into contentLayout.
        if (!isChildActivityContainsDrawer()) {
            super.setContentView(R.layout.base_abstract_main);
            initView();
            // The literal null resolves to the String overload, since an int cannot be null, so
            // this clears the title text until the subclass sets one.
            setActionBarTitle(null);
            initActionBar();
        } else {
            // The drawer subclass sets its own layout; later setContentView calls then inflate
            // into the platform content frame.
            contentLayout = findViewById(android.R.id.content);
        }


        // Runs for both layout paths, so the progress helpers are available in drawer screens too.
        initProgressBar();

        /*set the appearance of the app overview screen (the screen that appears when you click the recent apps button)
         * this is primarily cosmetic and shows the app name with the primary dark color. */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // App name and primary dark color shown for this task in the recent apps screen; the
            // null argument means no icon is passed.
            ActivityManager.TaskDescription taskDescription =
                    new ActivityManager.TaskDescription(getString(R.string.app_name), null,
                            ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            setTaskDescription(taskDescription);
        }

        //Check for if network is available and show network not available dialog
        if (!Utils.isNetworkAvailable(this)) {
            // Checked once here because the connectivity receiver is only registered later, in
            // onStart.
            showNetworkNotAvailableDialog();
        } else {
            hideNetworkNotAvailableDialog();
        }
        // Same forward animation as onStart, applied when the activity is first created.
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Tell subclasses whether a staff user is logged in
        String LOGGED_IN_USER_ROLE = App.get().getDefaultAppSharedPreferences().getString("group_name", "");
        // Runs on every resume; the comparison ignores case, so "Staff" and "STAFF" both pass true
        // to the hook.
        isStaffLoggedIn("staff".equalsIgnoreCase(LOGGED_IN_USER_ROLE));
    }

    protected void initView() {

        // These ids exist only in the base layout, so initView is only valid after
        // base_abstract_main is set.
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbarTitleText);
        toolbarImageView = findViewById(R.id.toolbarImageView);
        toolbarSubTitleText = findViewById(R.id.toolbarIconText);

        contentLayout = findViewById(R.id.contentLayout);
        // Zero inset removes the gap between the navigation icon and the title.
        toolbar.setContentInsetStartWithNavigation(0);
        // Hidden until a subclass calls setToolbarIcon.
        toolbarImageView.setVisibility(View.GONE);
    }

    protected void initActionBar() {

        if (toolbarNeeded()) {
            // Only in this branch does the toolbar become the support action bar, so the
            // back-button setup applies here.
            setSupportActionBar(toolbar);

        } else {
            // The toolbar view is only hidden, not removed, so toolbarTitle still exists and
            // setActionBarTitle keeps working.
            toolbar.setVisibility(View.GONE);
        }
    }

    //To set left side icon to the toolbar
    protected void setToolbarIcon(int iconResId) {
        toolbarImageView.setVisibility(View.VISIBLE);

        toolbarImageView.setImageResource(iconResId);
        // The icon's word is the first part of its name: filter, delete, search or cancel.
        toolbarImageView.setContentDescription(getResources().getResourceEntryName(iconResId).split("_")[0]);
        // A resource name with no underscore is used whole by the split above. Clicks are
        // forwarded to the onToolbarImageClicked hook.
        toolbarImageView.setOnClickListener(OnToolbarImageClickListener);

    }

    /**
     * Empty hook that subclasses override to react to the toolbar icon.
     */
    protected void onToolbarImageClicked() {

    }

    /**
     * Kept as a field so every setToolbarIcon call reuses the same listener instance.
     */
    private View.OnClickListener OnToolbarImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onToolbarImageClicked();
        }
    };

    //To set right side text to the toolbar
    protected void setToolbarSubTitleText(String iconText) {
        // Hides the icon before showing the text; setToolbarIcon does not hide this text in
        // return.
        toolbarImageView.setVisibility(View.GONE);
        toolbarSubTitleText.setVisibility(View.VISIBLE);
        toolbarSubTitleText.setText(iconText);
        toolbarSubTitleText.setOnClickListener(onToolbarSubtitleTextListener);
    }

    /**
     * Empty hook that subclasses override to react to taps on the subtitle text.
     */
    protected void onToolbarSubTitleText() {

    }

    private View.OnClickListener onToolbarSubtitleTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onToolbarSubTitleText();
        }
    };

    /* App Progressbar setup */
    @SuppressLint("RestrictedApi")
    private void initProgressBar() {
        try {
            // KitKat and older get the style through a theme wrapper; newer versions pass the
            // style straight to the dialog constructor.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.CustomProgressDialogStyleKitkat));
            } else {
                progressDialog = new ProgressDialog(this, R.style.CustomProgressDialogStyle);
            }
            // Not cancelable at creation, though each showProgressDialog call sets cancelable
            // again before showing.
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        } catch (Exception ignored) {
        }

    }

    /**
     * Child activity classes can override its setContentView method with the layout resource of activity's view.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Attaches the child layout inside contentLayout, below the toolbar, instead of replacing
        // the activity content, and makes that frame the snack bar anchor.
        getLayoutInflater().inflate(layoutResID, contentLayout, true);
        snackBarAnchorView = contentLayout;
    }

    /**
     * Sets the toolbar title.
     *
     * @param titleResId Title res
     */
    protected void setActionBarTitle(@StringRes int titleResId) {
        // Resolves the string resource and passes it to the String overload.
        setActionBarTitle(getString(titleResId));
    }

    /**
     * Sets the toolbar title.
     *
     * @param title Title String
     */
    protected void setActionBarTitle(String title) {
        toolbarTitle.setText(title);
    }

    /**
     * Enable action bar back option
     */
    protected void setActionBarBackEnable() {
        // When no support action bar exists the setup is skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Pressing this button reaches onOptionsItemSelected as android.R.id.home, which
            // finishes the activity.
            actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back_button));
        }
    }

    /**
     * Get parent layout
     *
     * @return the content layout
     */
    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * Shows the app progress dialog with the default message
     */
    public void showProgressDialog() {
        // The default message is cancelable, so back can dismiss it, unlike the non-cancelable
        // setting from initProgressBar.
        showProgressDialog(getString(R.string.progress_dialog_default_msg), Boolean.TRUE);
    }

    protected void showProgressDialog(String message, boolean cancelable) {

        try {

            // When the dialog is already showing, nothing changes: a second call with a new
            // message keeps the old text and cancel setting.
            if (progressDialog.isShowing()) {

            } else {

                progressDialog.setMessage(message);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(cancelable);

                // The window of a finishing activity is not used to show the dialog.
                if (!isFinishing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception ignored) {
        }


    }

    /**
     * Dismisses the app progress dialog
     */
    public void hideProgressDialog() {

        try {
            if (progressDialog != null) {
                // Dismissing a dialog that is not showing is harmless, so callbacks can call this
                // without tracking state.
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }


    }

    /**
     * Long toast message
     *
     * @param message string
     */
    public void showToastMessage(String message) {
        try {
            // Long duration; any failure to build or show the toast is absorbed.
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns {@code true} if the view was clicked again within the default interval.
     *
     * @param v clicked view
     * @return {@code true} if the click came too early
     */
    protected boolean isTooEarlyMultipleClicks(@NonNull View v) {
        // One-second default window.
        return isTooEarlyMultipleClicks(v, 1000);
    }

    /**
     * Returns {@code true} if the view was clicked again within the given interval.
     *
     * @param v        clicked view
     * @param interval interval value in milliseconds
     * @return {@code true} if the click came too early
     */
    protected boolean isTooEarlyMultipleClicks(@NonNull View v, int interval) {
        // Defaults to zero for a view never clicked, and zero plus any small interval is far below
        // the current time, so a first click is always accepted.
        long reference = viewClickTimeStampSparseArray.get(v.getId(), 0L);
        long current = System.currentTimeMillis();
        // Example with interval 1000: accepted at 5000, so 5000 is stored; a click at 5600 gives
        // 6000 > 5600 and is rejected without updating the time; a click at 6100 gives 6000 > 6100
        // false, is accepted and stores 6100.
        if (reference + interval > current) {
            log.debug("View clicked too early" + v);
            return true;
        } else {
            viewClickTimeStampSparseArray.put(v.getId(), current);
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Looked up by id on each press; screens without a drawer return null and fall through to
        // the default back behavior.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // Only when no drawer is open does back reach the normal activity handling.
            super.onBackPressed();
        }
    }

    /**
     * Long display snack bar
     *
     * @param message message to show
     * @return Snack bar with long duration
     */
    public final Snackbar showLongSnackBar(String message) {
        // Long-duration version of makeSnackBar, shown right away and returned for callers to
        // keep.
        Snackbar snackbar = makeSnackBar(message, Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }

    /**
     * Short display snack bar
     *
     * @param message message to show
     * @return Snack bar with short duration
     */
    public final Snackbar showShortSnackBar(String message) {
        Snackbar snackbar = makeSnackBar(message, Snackbar.LENGTH_SHORT);
        snackbar.show();
        return snackbar;
    }

    /* Snack bar with color */
    public final Snackbar showSnackBarWithColor(String message, int color) {
        // Short duration; the color is applied to the snack bar's root view as its background.
        Snackbar snackbar = makeSnackBar(message, Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        view.setBackgroundColor(color);
        snackbar.show();
        return snackbar;
    }

    /**
     * Snack bar builder with common message string
     *
     * @param message message to show
     * @return Snack bar with text message along with specified duration
     */
    public final Snackbar makeSnackBar(String message, int duration) {
        // Anchored to snackBarAnchorView, which setContentView fills in.
        Snackbar snackbar = Snackbar.make(snackBarAnchorView, message, duration);
        View view = snackbar.getView();
        // snackbar_text is the message view inside the design library's snack bar layout;
        // centered, white text.
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        return snackbar;
    }

    protected void finishWithTransition(Class activityClass) {
        // The slide animations come from the onStart and onStop overrides, not from this method.
        Intent i = new Intent(this, activityClass);
        startActivity(i);
        finish();
    }

    protected void fetchTimeSlotFromApi(String date, String healthCenterId, final OnSlotTimeReceiveListener onSlotTimeReceiveListener) {

        // Reformats the date from day-full month name-year to month-day-year before sending it.
        date = DateConversionUtils.convertSimpleDateFormat(date, "dd-MMMM-yyyy", "MM-dd-yyyy");
        // Both callbacks hide the dialog again, whether the request succeeds or fails.
        showProgressDialog();

        AppointmentRequestService.get().requestNewAppointmentSlots( new CallbackInterface<List<SlotDataModel>>() {
            @Override
            public void onSuccess(List<SlotDataModel> slotDataModelList) {
                log.verbose("fetchTimeSlotFromApi requestNewAppointmentSlots onSuccess");
                hideProgressDialog();
                log.verbose("fetchTimeSlotFromApi onSuccess slotDataModelList: " + slotDataModelList);
                onSlotTimeReceiveListener.onSlotTimeReceived(slotDataModelList);
            }

            @Override
            public void onFailure(String errorMessage) {
                log.verbose("fetchTimeSlotFromApi requestNewAppointmentSlots onFailure error: " + errorMessage);
                hideProgressDialog();
                // Failure is reported as null, so listeners treat null as no slots received.
                onSlotTimeReceiveListener.onSlotTimeReceived(null);
            }
        },date,healthCenterId,0);
    }


    /**
     * Receives the slot list on success or null on failure from fetchTimeSlotFromApi.
     */
    public interface OnSlotTimeReceiveListener {
        void onSlotTimeReceived(List<SlotDataModel> slotDataModelList);
    }




    /* Network Connectivity Change Listener */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        LogFactory.Log log = LogFactory.getLog(NetworkChangeReceiver.class);

        @Override
        public void onReceive(final Context context, final Intent intent) {
            //Check for if network is available and show network not available dialog
            if (!Utils.isNetworkAvailable(BaseAppCompatActivity.this)) {
                showNetworkNotAvailableDialog();
            } else {
                hideNetworkNotAvailableDialog();
            }
        }
    }

    private void showNetworkNotAvailableDialog() {
        log.verbose("showNetworkNotAvailableDialog: ");

        if (!isFinishing()) {
            // Inflated with a null parent because the dialog supplies its own container.
            View noInternetAlertDialogView = LayoutInflater.from(BaseAppCompatActivity.this).inflate(R.layout.alert_dialog_no_internet_layout, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.dialogStyle);
            alertDialogBuilder.setView(noInternetAlertDialogView);

            // The dialog is static, so one instance is shared by every activity using this base.
            // It is rebuilt with this activity's context whenever it belongs to another activity,
            // and reused otherwise. The builder and view above are thrown away on reuse.
            if (noNetworkAlertDialog == null || noNetworkAlertDialog.getOwnerActivity() != this) {
                // Dismisses the old dialog, which may belong to another activity, before replacing
                // the shared field.
                hideNetworkNotAvailableDialog();
                noNetworkAlertDialog = alertDialogBuilder.create();
                noNetworkAlertDialog.setOwnerActivity(this);
                // Non-cancelable, so it stays until the receiver sees the network return.
                noNetworkAlertDialog.setCancelable(false);
            }

            // The isShowing check keeps repeated broadcasts from showing the same dialog twice.
            if (!isFinishing() && !noNetworkAlertDialog.isShowing()) {
                try {
                    noNetworkAlertDialog.show();
                } catch (Exception ex) {
                    // When show fails, the progress dialog is dismissed; the network dialog
                    // reference is kept.
                    hideProgressDialog();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the owning activity dismisses and clears the shared dialog; other activities leave
        // it alone.
        if (noNetworkAlertDialog != null && noNetworkAlertDialog.getOwnerActivity() == this) {
            try {
                noNetworkAlertDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Cleared so the next show creates a dialog bound to a living activity.
            noNetworkAlertDialog = null;
        }
        super.onDestroy();
    }

    private void hideNetworkNotAvailableDialog() {
        // Does nothing while this activity is finishing; otherwise it dismisses the shared dialog
        // whichever activity owns it.
        if (!isFinishing() && noNetworkAlertDialog != null && noNetworkAlertDialog.isShowing()) {
            try {
                noNetworkAlertDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toolbar back arrow finishes this activity rather than navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* OTP: a sign-up code read from an SMS goes into this screen's OTP field, else the OTP dialog's. */
    protected void registerOTPReceiver() {
        // The receiver holds one listener at a time, so the last activity to register gets the
        // code; unregisterOTPReceiver binds null.
        OTPVerificationSMSReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String message) {
                // The field is looked up when the SMS arrives, not at registration, so it follows
                // the current layout.
                EditText otpEditText = findViewById(R.id.otpEditText);
                (otpEditText != null ? otpEditText : DialogHelper.otpDialogInput).setText(message);
            }
        });
    }

    protected void unregisterOTPReceiver() {
        OTPVerificationSMSReceiver.bindListener(null);
    }

    public void showPermissionInfoDialog() {
        // Yes opens the system app details screen so the user can grant permissions; No only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseAppCompatActivity.this);
        builder.setMessage(getString(R.string.permission_none_granted))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI for this app, which the settings action needs to open the
                        // right details page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);

                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);
        // Built only on the first call; later calls reuse that dialog and show it only when it is
        // not already showing.
        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * As a sticky subscriber, this activity also receives the last such event posted before it
     * registered in onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(Events.PostGCMNotificationDialog event) {
        // Called before anything else, ahead of the model and the dialog.
        event.removeSticky();
        final GCMMessageReceivedModel gcmMessageReceivedModel = event.getGcmMessageReceivedModel();
        // A null model shows nothing.
        if (gcmMessageReceivedModel != null) {
            log.verbose("model notificationTitle: " + gcmMessageReceivedModel.getNotificationTitle());

            String title = gcmMessageReceivedModel.getNotificationTitle();
            String message = gcmMessageReceivedModel.getNotificationMessage();

            final String appointmentId = gcmMessageReceivedModel.getAppointmentId();
            final String eventType = gcmMessageReceivedModel.getEventType();
            final String eventSubType = gcmMessageReceivedModel.getEventSubType();


            log.verbose("title: " + title + " message " + message + " appointmentId " + appointmentId + " eventType " + eventType + " eventSubType " + eventSubType);
            DialogHelper.showNotificationConfirmStatusDialog(this, title, message, new DialogHelper.OnDialogButtonClick() {
                @Override
                public void onPositiveButtonClicked() {

                    // Positive answer sends the "confirm" status for the notification's
                    // appointment; both callbacks hide the progress dialog and report with a
                    // colored snack bar.
                    AppointmentRequestService.get().updateAppointmentStatus(new CallbackInterface<AppointmentResponse>() {
                        @Override
                        public void onSuccess(AppointmentResponse response) {

                            log.verbose("Appointment Activity updateAppointmentStatus onSuccess: " + response);
                            hideProgressDialog();
                            // Success uses the primary dark color, failure uses red with the
                            // server's message.
                            showSnackBarWithColor(getString(R.string.update_success_msg), ContextCompat.getColor(BaseAppCompatActivity.this, R.color.colorPrimaryDark));

                        }

                        @Override
                        public void onFailure(String errorMessage) {

                            log.verbose("Appointment Activity updateAppointmentStatus onFailure: " + errorMessage);
                            hideProgressDialog();
                            showSnackBarWithColor(errorMessage, ContextCompat.getColor(BaseAppCompatActivity.this, R.color.red));
                        }
                    }, "confirm", appointmentId);

                }

                @Override
                public void onNegativeButtonClicked() {

                }
            }, false);
        }

    }

    protected void checkForUpdateAvailableFromServer(final boolean showUpdateNotAvailableDialog) {
        // Asks the server for its latest build; when showUpdateNotAvailableDialog is true, the
        // user is also told when no update exists.
        DoctorRelatedRequestService.get().checkForUpdateApp(new CallbackInterface<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                log.verbose("checkForUpdateApp onSuccess");

                // A null or empty response means no information, so nothing is shown.
                if (response == null || response.length() == 0) {
                } else {
                    try {
                        String versionNumber = response.optString("versionNumber");

                        // optInt gives 0 when the key is missing, and 0 is treated as no version
                        // below.
                        int versionCode = response.optInt("versionCode");

                        boolean isForceUpdate = response.optBoolean("forceUpdate");

                        // The installed build's version code, compared with the server's.
                        int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                        log.verbose("sever Version Code: " + versionCode + "app Version Code: " + currentVersionCode + "is Force Update: " + isForceUpdate);

                        // Example: server 12, installed 10 shows an update dialog; server 10 or 0
                        // goes to the no-update branch.
                        if (versionCode != 0 && versionCode > currentVersionCode) {
                            String message = "";

                            if (isForceUpdate) {
                                message = getString(R.string.force_update_available_msg);
                            } else {
                                message = getString(R.string.update_available_msg);
                            }
                            // An optional update offers yes and no, with yes opening the store; a
                            // forced update shows only an OK dialog that opens the store.
                            if (!isForceUpdate) {
                                DialogHelper.showDialog(BaseAppCompatActivity.this, message, getString(R.string.dialog_yes), getString(R.string.dialog_no), new DialogHelper.OnDialogButtonClick() {

                                    @Override
                                    public void onPositiveButtonClicked() {
                                        log.verbose("showDialog onPositiveButtonClicked");
                                        Utils.launchPlayStore(BaseAppCompatActivity.this);
                                    }

                                    @Override
                                    public void onNegativeButtonClicked() {
                                        log.verbose("showDialog onNegativeButtonClicked");
                                    }
                                }, false);

                            } else {

                                DialogHelper.showOkDialog(BaseAppCompatActivity.this, message, new DialogHelper.OnDialogOkClick() {
                                    @Override
                                    public void onOkClicked() {
                                        log.verbose("checkForUpdateAvailableFromServer isForceUpdate: onOkClicked");
                                        Utils.launchPlayStore(BaseAppCompatActivity.this);
                                    }
                                });
                            }
                        } else {
                            // The no-update message is shown only when the caller asked for it and
                            // the activity is not finishing.
                            if (!isFinishing() && showUpdateNotAvailableDialog)
                                DialogHelper.showOkDialog(BaseAppCompatActivity.this, getString(R.string.update_not_available_check_later_msg), null);
                        }
                    } catch (Exception ignored) {

                    }
                }

            }

            @Override
            public void onFailure(String errorMessage) {

                log.verbose("checkForUpdateApp onFailure err " + errorMessage);
            }

        });
    }

    /**
     * Fills a spinner with doctor names for a health center; the optional layout picks the item
     * view and the optional doctor id picks the preselected row.
     */
    protected class FetchDoctorsListAsyncTask extends AsyncTask<Void, Void, ArrayAdapter<String>> {
        private Spinner spinner;
        private String healthCenterId;
        private String selectedDoctorId;
        /**
         * Zero means the default clinic_spinner_item layout.
         */
        private int backSpinnerLayout = 0;
        private int selectedPosition = 0;

        public FetchDoctorsListAsyncTask(Spinner spinner, String healthCenterId) {
            this.spinner = spinner;
            this.healthCenterId = healthCenterId;
        }

        public FetchDoctorsListAsyncTask(Spinner spinner, String healthCenterId, int backSpinnerLayout) {
            this.spinner = spinner;
            this.healthCenterId = healthCenterId;
            this.backSpinnerLayout = backSpinnerLayout;
        }

        public FetchDoctorsListAsyncTask(Spinner spinner, String healthCenterId, int backSpinnerLayout, String selectedDoctorId) {
            this.spinner = spinner;
            this.healthCenterId = healthCenterId;
            this.backSpinnerLayout = backSpinnerLayout;
            this.selectedDoctorId = selectedDoctorId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the work starts; onPostExecute hides it.
            showProgressDialog();
        }

        @Override
        protected ArrayAdapter<String> doInBackground(Void... voids) {
            // Loaded only when no earlier task filled the shared list.
            if (healthCenterModelList == null) {
                healthCenterModelList = HealthCenterModel.getHealthCenterModelList();
            }
            // With no health center id given, the first health center is used. If none is stored
            // either, the doctor list is empty.
            if (TextUtils.isEmpty(healthCenterId) && (healthCenterModelList == null || healthCenterModelList.isEmpty())) {
                doctorFilteredListBasedOnHealthCenterId = new ArrayList<>();
            } else {
                // An empty or null id falls back to the first stored health center; a non-empty id
                // is used as given.
                String myhealthCenterId = !TextUtils.isEmpty(healthCenterId) ? healthCenterId : healthCenterModelList.get(0).id;
                // The first argument is null; the list is filtered by the chosen health center id.
                doctorFilteredListBasedOnHealthCenterId = DoctorsListModel.getDoctorsList(null,myhealthCenterId);
            }
            List<String> names = new ArrayList<>();
            if (doctorFilteredListBasedOnHealthCenterId != null && !doctorFilteredListBasedOnHealthCenterId.isEmpty()) {
                for (int i = 0; i < doctorFilteredListBasedOnHealthCenterId.size(); i++) {
                    DoctorsListModel doctorsListModel = doctorFilteredListBasedOnHealthCenterId.get(i);
                    names.add(doctorsListModel.getFullName());
                    // The last doctor whose id matches becomes the selection; with no match or no
                    // id the first row stays selected.
                    if (!TextUtils.isEmpty(selectedDoctorId) && doctorsListModel.id.equals(selectedDoctorId)) {
                        selectedPosition = i;
                    }
                }
            }

            int layoutId = backSpinnerLayout == 0 ? R.layout.clinic_spinner_item : backSpinnerLayout;

            // Each name is placed into the android.R.id.text1 view of the chosen layout.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(BaseAppCompatActivity.this, layoutId, android.R.id.text1, names);

            // The dropdown layout is fixed, whatever item layout was passed.
            dataAdapter.setDropDownViewResource(R.layout.clinic_spinner_dropdown_item);
            return dataAdapter;
        }

        @Override
        protected void onPostExecute(ArrayAdapter<String> data) {
            super.onPostExecute(data);

            // Hidden before the spinner updates, including when no doctors are found.
            hideProgressDialog();

            // This task always returns an adapter, even an empty one.
            if (data != null) {
                spinner.setAdapter(data);
                spinner.setSelection(selectedPosition);
            }
            // An empty list hides the spinner and calls fetchAppointmentListForLoggedInDoctor
            // first, then reports false to isDoctorListAvailableForHealthCenter.
            if (doctorFilteredListBasedOnHealthCenterId != null && doctorFilteredListBasedOnHealthCenterId.size() == 0) {
                spinner.setVisibility(View.GONE);
                fetchAppointmentListForLoggedInDoctor();
                isDoctorListAvailableForHealthCenter(false);
            } else {
                // Otherwise the spinner is shown and the hook gets true.
                spinner.setVisibility(View.VISIBLE);
                isDoctorListAvailableForHealthCenter(true);
            }
        }
    }

    /**
     * Empty hook called from onResume with the staff check result.
     */
    protected void isStaffLoggedIn(boolean isStaffLoggedIn) {

    }

    /**
     * Empty hook called after the doctor task with whether any doctor was found.
     */
    protected void isDoctorListAvailableForHealthCenter(boolean isAvailable) {

    }

    /**
     * Empty hook called when the doctor task finds no doctors.
     */
    protected void fetchAppointmentListForLoggedInDoctor() {

    }

    /**
     * Fills a spinner with health center names; the optional layout picks the item view and the
     * optional id picks the preselected row.
     */
    public class FetchClinicListAsyncTask extends AsyncTask<Void, Void, ArrayAdapter<String>> {
        private Spinner spinner;
        private String selectedHCID;
        private int customSpinnerLayout = 0;
        private int selectedPosition = 0;

        private FetchClinicListAsyncTask() {
        }

        public FetchClinicListAsyncTask(Spinner spinner) {
            this.spinner = spinner;
        }

        public FetchClinicListAsyncTask(Spinner spinner, int customSpinnerLayout) {
            this.spinner = spinner;
            this.customSpinnerLayout = customSpinnerLayout;
        }

        public FetchClinicListAsyncTask(Spinner spinner, int customSpinnerLayout, String selectedHCID) {
            this.spinner = spinner;
            this.customSpinnerLayout = customSpinnerLayout;
            this.selectedHCID = selectedHCID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected ArrayAdapter<String> doInBackground(Void... voids) {
            // Always reloads and overwrites the shared list, which later doctor tasks then reuse.
            healthCenterModelList = HealthCenterModel.getHealthCenterModelList();
            List<String> names = new ArrayList<>();
            if (healthCenterModelList != null && !healthCenterModelList.isEmpty()) {
                for (int i = 0; i < healthCenterModelList.size(); i++) {
                    HealthCenterModel healthCenterModel = healthCenterModelList.get(i);
                    names.add(healthCenterModel.name);
                    // The last health center whose id matches becomes the selection; otherwise the
                    // first row stays selected.
                    if (!TextUtils.isEmpty(selectedHCID) && healthCenterModel.id.equals(selectedHCID)) {
                        selectedPosition = i;
                    }
                }
                // Zero means the default clinic_spinner_item layout.
                int layoutId = customSpinnerLayout == 0 ? R.layout.clinic_spinner_item : customSpinnerLayout;

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(BaseAppCompatActivity.this, layoutId, android.R.id.text1, names);
                dataAdapter.setDropDownViewResource(R.layout.clinic_spinner_dropdown_item);
                return dataAdapter;
            }
            // Null when no health centers are stored, so onPostExecute leaves the spinner as it
            // was.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayAdapter<String> data) {
            super.onPostExecute(data);
            // The dialog is hidden even when there is no adapter to set.
            hideProgressDialog();
            if (data != null) {
                spinner.setAdapter(data);
                spinner.setSelection(selectedPosition);
            }
        }
    }
}
