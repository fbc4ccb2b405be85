package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.app.App;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.LoginActivity;
import com.fennelix.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1 launch and session check, J2 login, J10 logout. */
public class SessionTest extends BackendTest {

    private String launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return TestSupport.nextStarted(splash).getComponent().getClassName();
    }

    private String snackbarText(android.app.Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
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

        App.get().getDefaultSharedPrefEditor().putString("token", "revoked").commit();
        assertEquals(LoginActivity.class.getName(), launch());
    }

    @Test
    public void loginOpensHomeOnlyForASubscribedAccount() {
        LoginActivity login = typeAndSignIn(DOCTOR, "wrong-password");
        TestSupport.idleUntil(() -> snackbarText(login) != null);
        assertNotEquals(login.getString(R.string.error_not_subscribed), snackbarText(login));
        assertEquals("", App.get().getDefaultAppSharedPreferences().getString("token", ""));

        ((TextView) login.findViewById(R.id.passEditText)).setText(DOCTOR_PASSWORD);
        login.findViewById(R.id.signInButton).performClick();
        String refused = login.getString(R.string.error_not_subscribed);
        TestSupport.idleUntil(() -> refused.equals(snackbarText(login)));
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);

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

        RecyclerView drawer = home.findViewById(R.id.lst_menu_items);
        drawer.measure(0, 0);
        drawer.layout(0, 0, 1000, 4000);
        RecyclerView.Adapter<?> items = drawer.getAdapter();
        int logout = -1;
        for (int i = 0; i < items.getItemCount(); i++) {
            TextView label = drawer.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.drawerItemText);
            if ("Logout".contentEquals(label.getText())) {
                logout = i;
            }
        }
        drawer.findViewHolderForAdapterPosition(logout).itemView.findViewById(R.id.drawerContainerLayout).performClick();

        Intent next = TestSupport.nextStarted(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(App.get().getDefaultAppSharedPreferences().contains("token"));
        App.get().getDefaultSharedPrefEditor().putString("token", token).commit();
        assertEquals(LoginActivity.class.getName(), launch());
    }
}
