/*
 * Base for screens that share a toolbar and a navigation drawer. onCreate sets the common drawer
 * layout, wires up the toolbar and the drawer, then inflates the subclass layout from getLayoutId
 * into contentLayout. The drawer header shows the user's name, mobile number and last login, all
 * read from default shared preferences, and the menu entries are built from the stored group name
 * and staff permissions. Clicks on entries arrive in onDrawerItemClicked, which uses the label
 * text to launch a screen, open the store page or send a logout request, and then closes the
 * drawer.
 */
package com.fennelix.ui.base;

import com.fennelix.app.Constants;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DrawerModel;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.rest.service.LoginRequestService;
import com.fennelix.ui.activity.AppointmentsActivity;
import com.fennelix.ui.activity.BillingActivity;
import com.fennelix.ui.activity.ChangePasswordActivity;
import com.fennelix.ui.activity.DentalLabOrdersActivity;
import com.fennelix.ui.activity.HelpActivity;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.LoginActivity;
import com.fennelix.ui.activity.PatientsActivity;
import com.fennelix.ui.activity.SettingActivity;
import com.fennelix.ui.adapter.DrawerAdapter;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.GlideUtils;
import com.fennelix.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base for Drawer list screens | For classes that uses toolbar and navigation drawer
 */

public abstract class BaseDrawerActivity extends BaseAppCompatActivity implements DrawerAdapter.OnDrawerClickListener {

    private static final LogFactory.Log log = LogFactory.getLog(BaseDrawerActivity.class);
    ActionBarDrawerToggle toggle;
    private List<DrawerModel> drawerModelList = new ArrayList<>();
    private TextView lastLoginText;
    private DrawerAdapter drawerAdapter;
    private ImageView drawerProfileImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout must be set before initViews and initDrawerLayout look up views, and
        // contentLayout must be found before the subclass layout is inflated into it.
        setContentView(R.layout.base_drawer_layout);
        initViews();
        initDrawerLayout();
        // Attaching to contentLayout places the screen's own views inside the drawer frame instead
        // of replacing it.
        getLayoutInflater().inflate(getLayoutId(), contentLayout, true);
    }

    @Override
    protected boolean isChildActivityContainsDrawer() {
        return true;
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lastLoginText = (TextView) findViewById(R.id.drawerLastLoginText);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitleText);
        toolbarSubTitleText = (TextView) findViewById(R.id.toolbarIconText);
        toolbarImageView = (ImageView) findViewById(R.id.toolbarImageView);
        contentLayout = (FrameLayout) findViewById(R.id.contentLayout);
        // A zero inset removes the gap between the navigation icon and the title.
        toolbar.setContentInsetStartWithNavigation(0);
        toolbarImageView.setVisibility(View.GONE);
        // This runs only after the inherited toolbar and title fields above have been assigned.
        initActionBar();
    }

    private void initDrawerLayout() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle needs the toolbar found in initViews, so initViews must run first.
        toggle = new SmoothActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(toggle);
        // syncState matches the navigation icon to the drawer's current open or closed state.
        toggle.syncState();
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.lst_menu_items);
        TextView drawerProfileName = (TextView) findViewById(R.id.drawerProfileName);
        drawerProfileImage = (ImageView) findViewById(R.id.drawerProfileImageView);
        TextView drawerUserNumber = (TextView) findViewById(R.id.drawerUserNumber);
        String first_name = App.get().getDefaultAppSharedPreferences().getString("first_name", "");
        String last_name = App.get().getDefaultAppSharedPreferences().getString("last_name", "");
        String last_login_str = App.get().getDefaultAppSharedPreferences().getString("last_login", "");
        log.verbose("Last Login: " + last_login_str);

        // Missing names fall back to empty strings, so the header can show just the "Dr." prefix
        // and spaces.
        String nameStr = "Dr. " + first_name + " " + last_name;
        log.verbose("fullName: " + nameStr);
        drawerProfileName.setText(nameStr);
        drawerUserNumber.setText(App.get().getDefaultAppSharedPreferences().getString("mobile_number", ""));
        // Two parse attempts are made. The first pattern covers timestamps with whole seconds; if
        // it gives an empty result, the second tries a six-digit fractional-second form, and its
        // result is shown as is.
        String formattedDate = DateConversionUtils.getLocalTimeZoneDateFormat(last_login_str, "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd MMM yy, h:mm a");
        if (TextUtils.isEmpty(formattedDate)) {
            formattedDate = DateConversionUtils.getLocalTimeZoneDateFormat(last_login_str, "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", "dd MMM yy, h:mm a");
        }
        log.verbose("last login time local: " + formattedDate);
        lastLoginText.setText(formattedDate);
        //drawer list adapter
        drawerAdapter = new DrawerAdapter(drawerModelList);
        drawerAdapter.setDrawerClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(drawerAdapter);
        // Entries are added after the adapter is attached, which is why initDrawerListItems ends
        // with notifyDataSetChanged.
        initDrawerListItems();
        drawerProfileImage.setOnClickListener(onImageClickListener);
    }

    View.OnClickListener onImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Staff open settings from the photo only when the comma-split permissions hold
            // "setting" as an exact element, unlike the substring test used to build the menu;
            // other groups always can. For "appointment,setting" the tap opens settings; for
            // "appointment" it returns early and the drawer stays open.
            String groupName = App.get().getDefaultAppSharedPreferences().getString("group_name", "");
            final String permission = App.get().getDefaultAppSharedPreferences().getString("staff_permission", "");
            String[] permissionList = permission.split(",");
            if ("staff".equals(groupName) && !Arrays.asList(permissionList).contains("setting")) {
                return;
            }
            launchSelectedActivityWithoutFinish(SettingActivity.class);
            DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerLayout.closeDrawer(Gravity.START);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The picture is read on every resume, so one changed on another screen appears on return;
        // an empty path leaves the current image in place.
        String profilePath = App.get().getDefaultAppSharedPreferences().getString("profile_pic", "");
        if (!TextUtils.isEmpty(profilePath)) {
            String imagePath = Constants.PROFILE_PIC_BASE_URL + profilePath;
            GlideUtils.showRoundedGlideImage(this, drawerProfileImage, imagePath, R.drawable.default_user_icon);
        }
    }

    /**
     * Drawer toggle that rebuilds the options menu when the drawer opens or closes, and can hold
     * one action to run once the drawer stops moving.
     */
    private class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

        private Runnable runnable;

        SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            super.onDrawerStateChanged(newState);
            //when there is a pending action to execute after drawer close
            if (runnable != null && newState == DrawerLayout.STATE_IDLE) {
                runnable.run();
                runnable = null;
            }
        }

        /**
         * Only one action is kept; a second call made before the drawer is idle replaces the
         * first.
         */
        public void runWhenIdle(Runnable runnable) {
            this.runnable = runnable;

        }
    }

    /**
     * Drawer list items given below
     */
    private void initDrawerListItems() {
        // For every user, Home comes first and the four fixed entries come last; the entries in
        // between depend on the group.
        String groupName = App.get().getDefaultAppSharedPreferences().getString("group_name", "");
        drawerModelList.add(new DrawerModel(R.string.drawer_item_home, R.drawable.home_icon));
        if (groupName.equalsIgnoreCase("staff")) {
            final String permission = App.get().getDefaultAppSharedPreferences().getString("staff_permission", "");
            String[] permissionList = permission.split(",");
            // Staff entries follow the order of the comma-separated permissions, and each item
            // adds at most one entry because of the else-if chain. Matching is by substring, a
            // repeated permission adds a repeated entry, and staff never get Dental Lab. For
            // "billing,appointment" the list is Home, Billings, Appointments, Change Password,
            // Help, Rate Us, Logout.
            for (String permissionItem : permissionList) {
                if (permissionItem.contains("appointment")) {
                    drawerModelList.add(new DrawerModel(R.string.drawer_item_appointment, R.drawable.appointment_icon));
                } else if (permissionItem.contains("patient")) {
                    drawerModelList.add(new DrawerModel(R.string.drawer_item_patients, R.drawable.patient_icon));
                } else if (permissionItem.contains("billing")) {
                    drawerModelList.add(new DrawerModel(R.string.drawer_item_billings, R.drawable.rupee_icon_trans));
                } else if (permissionItem.contains("setting")) {
                    drawerModelList.add(new DrawerModel(R.string.drawer_item_Settings, R.drawable.settings_icon));
                }
            }
        } else {
            drawerModelList.add(new DrawerModel(R.string.drawer_item_appointment, R.drawable.appointment_icon));
            drawerModelList.add(new DrawerModel(R.string.drawer_item_patients, R.drawable.patient_icon));
            drawerModelList.add(new DrawerModel(R.string.drawer_item_billings, R.drawable.rupee_icon_trans));
            drawerModelList.add(new DrawerModel(R.string.drawer_item_dental_lab, R.drawable.username_icon));
            drawerModelList.add(new DrawerModel(R.string.drawer_item_Settings, R.drawable.settings_icon));
        }
        drawerModelList.add(new DrawerModel(R.string.drawer_item_change_password, R.drawable.password_change));
        drawerModelList.add(new DrawerModel(R.string.drawer_item_help, R.drawable.help_icon));
        drawerModelList.add(new DrawerModel(R.string.drawer_item_rate_us, R.drawable.rate_us_icon));
        drawerModelList.add(new DrawerModel(R.string.logout_text, R.drawable.logout_icon));
        // The adapter was attached before the list was filled, so it must be told to redraw.
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the screen for the clicked drawer item and closes the drawer
     */
    @Override
    public void onDrawerItemClicked(int pos, String label) {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Matching uses literal English label text; a label that differs, such as a translated
        // one, falls to the default branch and only shows the under-development message.
        switch (label) {
            case "Home":
                finishAndIntentToHome();
                break;
            case "Appointments":
                launchSelectedActivityWithoutFinish(AppointmentsActivity.class);
                break;
            case "Patients":
                launchSelectedActivityWithoutFinish(PatientsActivity.class);
                break;
            case "Billings":
                launchSelectedActivityWithoutFinish(BillingActivity.class);
                break;
            case "Settings":
                launchSelectedActivityWithoutFinish(SettingActivity.class);
                break;
            case "Dental Lab":
                launchSelectedActivityWithoutFinish(DentalLabOrdersActivity.class);
                break;
            case "Change Password":
                launchSelectedActivityWithoutFinish(ChangePasswordActivity.class);
                break;
            case "Help":
                launchSelectedActivityWithoutFinish(HelpActivity.class);
                break;
            case "Rate Us":
                Utils.launchPlayStore(this);
                break;
            case "Logout":
                onLogoutButtonClicked();
                break;
            default:
                showSnackBarWithColor(getString(R.string.under_development), ContextCompat.getColor(this, R.color.colorPrimaryDark));
                break;
        }
        // This runs after every branch, including logout, while its request is still pending.
        drawerLayout.closeDrawer(Gravity.START);
    }

    private void onLogoutButtonClicked() {
        // Both callbacks hide the progress dialog again.
        showProgressDialog();
        LoginRequestService.get().logoutRequest(new CallbackInterface() {
            @Override
            public void onSuccess(Object response) {
                log.verbose("logoutRequest onSuccess");
                hideProgressDialog();
                // Success treats the response as the message string, then finishes this screen and
                // moves to login; on failure the user stays here and sees a red message.
                showSnackBarWithColor((String) response, ContextCompat.getColor(BaseDrawerActivity.this, R.color.colorPrimaryDark));
                finishWithTransition(LoginActivity.class);
            }

            @Override
            public void onFailure(String errorMessage) {
                log.verbose("logoutRequest onFailure err: " + errorMessage);
                hideProgressDialog();
                showSnackBarWithColor(errorMessage, ContextCompat.getColor(BaseDrawerActivity.this, R.color.red));
            }
        });
    }

    /**
     * Finish the current Activity and move to Home
     */
    private void finishAndIntentToHome() {
        // If the current screen is already Home, nothing happens.
        if (HomeActivity.class.getSimpleName().equalsIgnoreCase(getCurrentActivityName())) {
            return;
        }
        Intent intentHome = new Intent(BaseDrawerActivity.this, HomeActivity.class);
        // CLEAR_TOP reuses a Home instance already in the task and removes the screens above it;
        // this screen is also finished, so it is not left behind Home.
        intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentHome);
        finish();
        try {
            // Slides left to right, the reverse of a normal launch; any exception here is ignored.
            overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_to_right);
        } catch (Exception e) {
            // transition animation is optional
        }
    }

    /**
     * Common method for Activity launch from drawer
     *
     * @param activity
     */
    public void launchSelectedActivityWithoutFinish(Class activity) {
        // Choosing the screen that is already shown does nothing.
        if (activity.getSimpleName().equalsIgnoreCase(getCurrentActivityName())) {
            return;
        }
        Intent intent = new Intent(this, activity);
        // CLEAR_TOP returns to an existing instance of the target and removes the screens above
        // it, so revisiting a screen does not stack duplicates; the current screen stays only if
        // it is not above the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_to_left);
    }

    //helper methods
    private String getCurrentActivityName() {
        // getClass returns the concrete subclass, so the comparisons check the actual screen
        // rather than BaseDrawerActivity.
        return getClass().getSimpleName();
    }

    /**
     * Every Drawer class should provide its layout Id
     *
     * @return layoutId
     */
    protected abstract int getLayoutId();

}
