/*
 * Checks how the "token" key in the default shared preferences, together with the fake backend's
 * subscription flag, decides where the app goes. launch() starts SplashActivity afresh and reports
 * which screen it opened, so each test can change the token or the subscription and relaunch to
 * see Login or Home. Login is tried with a wrong password, then an unsubscribed account, then a
 * subscribed one. Logout is driven through the last row of Home's drawer.
 */
package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.LoginActivity;
import com.fennelix.ui.activity.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Launch and session check, login, logout. */
public class SessionTest extends BackendTest {

    private String launch() {
        // Empties the queue of started activities so that nextStarted below returns the screen
        // this splash opens, not one left over from an earlier step.
        while (shadowOf(App.get()).getNextStartedActivity() != null) {
            // screens that an earlier step started
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return TestSupport.nextStarted(splash).getComponent().getClassName();
    }

    private String snackbarText(android.app.Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Null means no snackbar is showing yet, which callers use as a wait condition.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void launchGoesHomeOnlyWithAValidTokenOfASubscribedAccount() {
        assertEquals(LoginActivity.class.getName(), launch());

        typeAndSignIn(DOCTOR, DOCTOR_PASSWORD);
        // the login stores a token, but the account is not subscribed
        TestSupport.idleUntil(() -> !App.get().getDefaultAppSharedPreferences().getString("token", "").isEmpty());
        assertEquals(LoginActivity.class.getName(), launch());

        store.setSubscribed(DOCTOR, true);
        assertEquals(HomeActivity.class.getName(), launch());

        // A token value the backend never issued must send the splash back to Login.
        App.get().getDefaultSharedPrefEditor().putString("token", "revoked").commit();
        assertEquals(LoginActivity.class.getName(), launch());
    }

    @Test
    public void loginOpensHomeOnlyForASubscribedAccount() {
        LoginActivity login = typeAndSignIn(DOCTOR, "wrong-password");
        TestSupport.idleUntil(() -> snackbarText(login) != null);
        assertEquals("Invalid username or password", snackbarText(login));
        // A failed login must leave no token behind.
        assertEquals("", App.get().getDefaultAppSharedPreferences().getString("token", ""));

        LoginActivity unsubscribed = typeAndSignIn(DOCTOR, DOCTOR_PASSWORD);
        String refused = login.getString(R.string.error_not_subscribed);
        TestSupport.idleUntil(() -> refused.equals(snackbarText(unsubscribed)));
        // A refused login must start no screen; peek leaves the started-activity queue untouched.
        assertTrue(shadowOf(unsubscribed).peekNextStartedActivity() == null);

        store.setSubscribed(DOCTOR, true);
        Intent home = signIn(DOCTOR, DOCTOR_PASSWORD);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNotEquals("", App.get().getDefaultAppSharedPreferences().getString("token", ""));
        assertEquals("Dr. Ravi Mehta", App.get().getDefaultAppSharedPreferences().getString("full_name", ""));
    }

    @Test
    public void logoutFromTheDrawerEndsTheSession() {
        HomeActivity home = openHomeAs(DOCTOR, DOCTOR_PASSWORD);
        String token = App.get().getDefaultAppSharedPreferences().getString("token", "");

        // Lets delayed main-looper work run for one second before the drawer is read, and again
        // after the scroll, so the last row gets laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView drawer = home.findViewById(R.id.lst_menu_items);
        RecyclerView drawerList = drawer;
        drawerList.scrollToPosition(drawerList.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so without
        // the scroll and idling above this line throws NullPointerException.
        View last = drawerList.findViewHolderForAdapterPosition(drawerList.getAdapter().getItemCount() - 1).itemView;
        assertEquals("Logout", ((TextView) last.findViewById(R.id.drawerItemText)).getText().toString());
        last.findViewById(R.id.drawerContainerLayout).performClick();

        Intent next = TestSupport.nextStarted(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(App.get().getDefaultAppSharedPreferences().contains("token"));
        // Restoring the old token shows that the backend no longer accepts it after logout, since
        // the relaunch still goes to Login.
        App.get().getDefaultSharedPrefEditor().putString("token", token).commit();
        assertEquals(LoginActivity.class.getName(), launch());
    }
}
