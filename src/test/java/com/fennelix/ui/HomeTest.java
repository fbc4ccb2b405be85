/*
 * Drives the home screen and the screens it leads to against the backend that BackendTest
 * supplies. Each test signs in through home(), which empties the app-wide queue of started
 * activities before and after openHomeAs, so the next nextStarted or started call sees only what
 * the test's own click caused. Clicks on tiles, drawer rows and help links are checked by the
 * class name, action or data of the intent they start, and screens reached that way are built with
 * TestSupport.open. Backend replies arrive on the main looper, so dialogs, snackbars and pictures
 * are awaited with TestSupport.idleUntil rather than asserted at once.
 */
package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.ui.activity.AppointmentsActivity;
import com.fennelix.ui.activity.BillingActivity;
import com.fennelix.ui.activity.ChangePasswordActivity;
import com.fennelix.ui.activity.DentalLabOrdersActivity;
import com.fennelix.ui.activity.HelpActivity;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.LoginActivity;
import com.fennelix.ui.activity.PatientsActivity;
import com.fennelix.ui.activity.SettingActivity;
import com.fennelix.ui.activity.SignUpAddHealthCenterActivity;
import com.fennelix.ui.base.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Home, the drawer, extra settings, help, rate us, the update check, a 401, connectivity. */
public class HomeTest extends BackendTest {

    /**
     * Market URI that both Rate Us entries and the positive button of either update dialog must
     * start; compared with the intent's data string.
     */
    private static final String PLAY_STORE = "market://details?id=com.fennelix";

    /** Drops the screens started so far (one list for the whole app). */
    private static void drain() {
        // Each getNextStartedActivity call pops one intent from the application shadow's queue, so
        // the empty loop body runs until the queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private HomeActivity home(String user, String password) {
        // Draining first drops intents left by an earlier home() call in the same test; one test
        // here signs in three times. Draining afterwards drops whatever signing in started, so the
        // first started(...) belongs to the click that follows.
        drain();
        HomeActivity home = openHomeAs(user, password);
        drain();
        return home;
    }

    /**
     * Only for explicit intents: an implicit one such as ACTION_DIAL has no component, so
     * getComponent() returns null and this would throw.
     */
    private static String started(Activity activity) {
        return TestSupport.nextStarted(activity).getComponent().getClassName();
    }

    /**
     * Null while no snackbar is attached, so callers can poll it inside idleUntil without a
     * NullPointerException.
     */
    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The rows of a list, laid out as on a tall screen. */
    private static List<View> rows(RecyclerView list) {
        // The fixed 1000 by 4000 px measure and layout make the RecyclerView bind its rows;
        // getChildCount counts only rows attached as views, so a short height would leave the last
        // drawer items out of the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Labels come back in on-screen order, so the equality checks against a whole expected list
     * test both the order and the presence of each item.
     */
    private static List<String> drawerLabels(Activity activity) {
        List<String> labels = new ArrayList<>();
        for (View row : rows(activity.findViewById(R.id.lst_menu_items))) {
            labels.add(((TextView) row.findViewById(R.id.drawerItemText)).getText().toString());
        }
        return labels;
    }

    private static void clickDrawerItem(Activity activity, String label) {
        for (View row : rows(activity.findViewById(R.id.lst_menu_items))) {
            // contentEquals compares against the CharSequence as it is, which also works when the
            // TextView holds a Spanned rather than a String.
            if (label.contentEquals(((TextView) row.findViewById(R.id.drawerItemText)).getText())) {
                // The click goes to the row's drawerContainerLayout child, not to the row's root
                // view.
                row.findViewById(R.id.drawerContainerLayout).performClick();
                return;
            }
        }
        // A misspelled or hidden label fails here at once rather than leaving the test to click
        // nothing.
        throw new AssertionError("no drawer item " + label);
    }

    private static String dialogMessage(Dialog dialog) {
        // Throws a NullPointerException for a dialog without an android.R.id.message view;
        // dialogSaying checks for that view before calling this.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for a shown dialog with that message. */
    private static AlertDialog dialogSaying(String message) {
        // Each poll reads the latest dialog again, so an alert shown after a progress dialog is
        // still found; the null checks keep the condition false, not throwing, while nothing or a
        // dialog without a message view is on top.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && message.equals(dialogMessage(ShadowDialog.getLatestDialog())));
        // Assumes the matched dialog is a support AlertDialog; another dialog type would fail this
        // cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeTilesOpenTheirScreensRefuseStaffWithoutPermissionAndShowTheSetupStep() {
        HomeActivity home = home(DOCTOR, DOCTOR_PASSWORD);
        // Parallel arrays: clicking tiles[i] must start screens[i].
        int[] tiles = {R.id.appointmentLayout, R.id.patientLayout, R.id.billingLayout, R.id.dentalLabLayout, R.id.settingLayout};
        Class<?>[] screens = {AppointmentsActivity.class, PatientsActivity.class, BillingActivity.class, DentalLabOrdersActivity.class, SettingActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), started(home));
        }
        home.findViewById(R.id.contactUsLayout).performClick();
        Intent dial = TestSupport.nextStarted(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+915550100100", dial.getDataString());

        // Taken away in the store before the staff member signs in below.
        store.account(STAFF).permissions.remove("setting");
        HomeActivity staffHome = home(STAFF, STAFF_PASSWORD);
        staffHome.findViewById(R.id.settingLayout).performClick();
        String refused = staffHome.getString(R.string.staff_not_authorized_setting);
        TestSupport.idleUntil(() -> refused.equals(snackbar(staffHome)));
        // peek leaves the queue untouched; null proves the refused click started no screen.
        assertNull(shadowOf(staffHome).peekNextStartedActivity());
        staffHome.findViewById(R.id.patientLayout).performClick();
        assertEquals(PatientsActivity.class.getName(), started(staffHome));

        // With fteStep 2 the sign-in is expected to raise the setup dialog with the health-center
        // message, and its OK button to lead to SignUpAddHealthCenterActivity.
        store.account(DOCTOR).fteStep = 2;
        HomeActivity setupHome = home(DOCTOR, DOCTOR_PASSWORD);
        // Taken straight after home() with no idle wait, so the dialog must already be shown once
        // sign-in returns.
        Dialog setup = ShadowDialog.getLatestDialog();
        assertTrue(setup.isShowing());
        assertEquals(setupHome.getString(R.string.fte_step_health_center_msg), ((TextView) setup.findViewById(R.id.fteStepText)).getText().toString());
        setup.findViewById(R.id.okButton).performClick();
        assertFalse(setup.isShowing());
        assertEquals(SignUpAddHealthCenterActivity.class.getName(), started(setupHome));
    }

    @Test
    public void aDoctorWithNoClinicYetIsNotLeftWaitingOnHome() {
        // No clinics and fteStep 1: passing means no ProgressDialog is still showing when home()
        // returns.
        store.doctorClinics.clear();
        store.account(DOCTOR).fteStep = 1;
        home(DOCTOR, DOCTOR_PASSWORD);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void drawerShowsTheProfileOpensEachItemAndStaffSeeOnlyTheirItems() throws Exception {
        HomeActivity home = home(DOCTOR, DOCTOR_PASSWORD);
        assertEquals("Dr. Ravi Mehta", ((TextView) home.findViewById(R.id.drawerProfileName)).getText().toString());
        assertEquals("9876543210", ((TextView) home.findViewById(R.id.drawerUserNumber)).getText().toString());
        // The stored last login is read as a UTC timestamp ending in Z; the result is reformatted
        // in the JVM's default zone and locale, so 09:30Z gives "9:30 AM" in the time part when
        // the default zone is UTC.
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("UTC"));
        String lastLogin = new SimpleDateFormat("dd MMM yy, h:mm a").format(server.parse(store.account(DOCTOR).lastLogin));
        assertEquals(lastLogin, ((TextView) home.findViewById(R.id.drawerLastLoginText)).getText().toString());
        // the picture is the stand-in's stored file, loaded by Glide and drawn round
        ImageView picture = home.findViewById(R.id.drawerProfileImageView);
        // Polled because Glide loads off the main thread; a RoundedBitmapDrawable shows the
        // circular drawing was applied, not just any bitmap.
        TestSupport.idleUntil(() -> picture.getDrawable() instanceof RoundedBitmapDrawable);

        // Ten entries for the doctor; the staff list below has nine, lacking Dental Lab.
        assertEquals(Arrays.asList("Home", "Appointments", "Patients", "Billings", "Dental Lab", "Settings", "Change Password", "Help", "Rate Us", "Logout"),
                drawerLabels(home));
        // Parallel arrays as for the tiles: seven items that each open a screen; Rate Us has its
        // own test and Logout is not clicked here.
        String[] items = {"Appointments", "Patients", "Billings", "Dental Lab", "Settings", "Change Password", "Help"};
        Class<?>[] screens = {AppointmentsActivity.class, PatientsActivity.class, BillingActivity.class, DentalLabOrdersActivity.class,
                SettingActivity.class, ChangePasswordActivity.class, HelpActivity.class};
        for (int i = 0; i < items.length; i++) {
            clickDrawerItem(home, items[i]);
            assertEquals(screens[i].getName(), started(home));
        }
        // Home is clicked without a started-screen check, before the profile picture's own click
        // is tested.
        clickDrawerItem(home, "Home");
        picture.performClick();
        assertEquals(SettingActivity.class.getName(), started(home));

        // A fresh sign-in as staff rebuilds the drawer from that account.
        HomeActivity staffHome = home(STAFF, STAFF_PASSWORD);
        assertEquals("Dr. Priya Nair", ((TextView) staffHome.findViewById(R.id.drawerProfileName)).getText().toString());
        assertEquals(Arrays.asList("Home", "Appointments", "Patients", "Billings", "Settings", "Change Password", "Help", "Rate Us", "Logout"),
                drawerLabels(staffHome));
    }

    @Test
    public void loginStoresTheExtraSettingsAndModulesOfTheAccount() {
        // Set before signing in, so the check below reads what login stored; the JSON must come
        // back in the preference unchanged, character for character.
        store.account(DOCTOR).extraSettings = "{\"isNegativeInventoryAllowed\":true}";
        home(DOCTOR, DOCTOR_PASSWORD);
        assertEquals("{\"isNegativeInventoryAllowed\":true}", App.get().getDefaultAppSharedPreferences().getString("extra_setting", ""));
        // The modules are expected as one comma-separated string.
        assertEquals("billing,inventory,dental", App.get().getDefaultAppSharedPreferences().getString("module_name", ""));
    }

    @Test
    public void helpDialsMailsOpensItsPagesAndChecksForUpdates() {
        HomeActivity home = home(DOCTOR, DOCTOR_PASSWORD);
        clickDrawerItem(home, "Help");
        HelpActivity help = TestSupport.open(HelpActivity.class, TestSupport.nextStarted(home));

        help.findViewById(R.id.callUsButton).performClick();
        Intent dial = TestSupport.nextStarted(help);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+915550100100", dial.getDataString());
        help.findViewById(R.id.emailIdTitle).performClick();
        Intent mail = TestSupport.nextStarted(help);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@healthapp.example", mail.getDataString());

        // Parallel arrays: link i must open a WebViewActivity titled titles[i] that loaded
        // urls[i].
        int[] links = {R.id.pricingTitle, R.id.blogTitle, R.id.websiteText, R.id.termsOfUseText, R.id.privacyPolicyText};
        // The website link's page is titled with the app name resource rather than a literal.
        String[] titles = {"Pricing", "Blog", help.getString(R.string.app_name), "Terms of use", "Privacy policy"};
        String[] urls = {"https://www.healthapp.example/pricing.html", "http://blog.healthapp.example/", "https://www.healthapp.example",
                "https://www.healthapp.example/termsOfUse.html", "https://www.healthapp.example/privacyPolicy.html"};
        for (int i = 0; i < links.length; i++) {
            help.findViewById(links[i]).performClick();
            WebViewActivity page = TestSupport.open(WebViewActivity.class, TestSupport.nextStarted(help));
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.toolbarTitleText)).getText().toString());
            // The shadow records the last URL passed to the WebView, so no page content is needed.
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }

        // the stand-in's current version is the app's own: nothing to update
        help.findViewById(R.id.checkForUpdateText).performClick();
        // dialogSaying waits because the version check replies asynchronously.
        dialogSaying(help.getString(R.string.update_not_available_check_later_msg));
    }

    @Test
    public void rateUsOpensThePlayStoreFromTheDrawerAndFromHelp() {
        HomeActivity home = home(DOCTOR, DOCTOR_PASSWORD);
        clickDrawerItem(home, "Rate Us");
        // This local Intent hides the inherited store field for the rest of the method.
        Intent store = TestSupport.nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(PLAY_STORE, store.getDataString());

        clickDrawerItem(home, "Help");
        HelpActivity help = TestSupport.open(HelpActivity.class, TestSupport.nextStarted(home));
        help.findViewById(R.id.RateUsText).performClick();
        Intent fromHelp = TestSupport.nextStarted(help);
        assertEquals(Intent.ACTION_VIEW, fromHelp.getAction());
        assertEquals(PLAY_STORE, fromHelp.getDataString());
    }

    @Test
    public void homeOffersAnOptionalOrAForcedUpdateAsTheStandInsVersionSays() {
        // The third argument decides the dialog kind: false here gives the optional dialog, whose
        // negative button stays visible.
        store.setAppVersion(2, "1.1", false);
        HomeActivity home = home(DOCTOR, DOCTOR_PASSWORD);
        AlertDialog optional = dialogSaying(home.getString(R.string.update_available_msg));
        assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        optional.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PLAY_STORE, TestSupport.nextStarted(home).getDataString());

        store.setAppVersion(3, "2.0", true);
        // A new HomeActivity built from a plain intent runs the version check again against the
        // version just set.
        Intent again = new Intent(home, HomeActivity.class);
        HomeActivity resumed = TestSupport.open(HomeActivity.class, again);
        AlertDialog forced = dialogSaying(resumed.getString(R.string.force_update_available_msg));
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The forced dialog can be neither dismissed with its negative button, which is gone, nor
        // cancelled.
        assertFalse(shadowOf(forced).isCancelable());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drainUntil(resumed, PLAY_STORE);
    }

    /** Skips what the screen started before the Play Store intent (its permission request). */
    private static void drainUntil(Activity activity, String data) {
        // Each nextStarted call consumes one intent, so intents started before the matching one
        // are dropped.
        while (!data.equals(TestSupport.nextStarted(activity).getDataString())) {
        }
    }

    @Test
    public void aRevokedTokenOnAScreensCallLeadsToLogin() {
        HomeActivity home = home(DOCTOR, DOCTOR_PASSWORD);
        // Tokens are revoked after sign-in, so home itself has loaded and the refusal falls on the
        // settings screen's call.
        store.revokeTokens(DOCTOR);
        home.findViewById(R.id.settingLayout).performClick();
        SettingActivity settings = TestSupport.open(SettingActivity.class, TestSupport.nextStarted(home));
        Intent login = TestSupport.nextStarted(settings);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is tested by bitmask, so other flags on the intent do not matter.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void losingTheNetworkShowsTheNoInternetDialogAndRegainingItHidesIt() {
        HomeActivity home = home(DOCTOR, DOCTOR_PASSWORD);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        String noInternet = home.getString(R.string.no_internet_available_msg);

        // Arguments: detailed state, Wi-Fi type, subtype 0, not available, disconnected state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // Changing the shadow's network info alone tells no receiver, so the connectivity
        // broadcast is sent by hand.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is looked for anywhere in the dialog's view tree, since the dialog need not
        // use the standard message view.
        assertTrue(shows(dialog.getWindow().getDecorView(), noInternet));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The same dialog instance must hide; a new dialog would not satisfy this.
        TestSupport.idleUntil(() -> !dialog.isShowing());
    }

    /**
     * Depth-first search that stops at the first TextView whose text equals the given string;
     * false for a leaf that is not a match and for an empty ViewGroup.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
