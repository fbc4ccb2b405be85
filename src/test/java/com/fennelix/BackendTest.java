package com.fennelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fennelix.app.App;
import com.fennelix.backend.BackendServer;
import com.fennelix.backend.Store;
import com.fennelix.ui.activity.HomeActivity;
import com.fennelix.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tests against the backend stand-in: a fresh one, seeded from its data file, for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    public static final String DOCTOR = "drmehta";
    public static final String DOCTOR_PASSWORD = "doctor123";
    public static final String STAFF = "priya.staff";
    public static final String STAFF_PASSWORD = "staff123";

    protected BackendServer server;
    protected Store store;

    @Before
    public void startBackend() throws Exception {
        while (shadowOf(App.get()).getNextStartedActivity() != null) {
            // screens that an earlier test left started
        }
        server = BackendServer.start();
        store = server.getStore();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Types the account into the login screen and taps sign in. */
    protected LoginActivity typeAndSignIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailIdEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passEditText)).setText(password);
        login.findViewById(R.id.signInButton).performClick();
        return login;
    }

    /** Signs in on the login screen as the program does and returns the screen it opens. */
    protected Intent signIn(String user, String password) {
        return TestSupport.nextStarted(typeAndSignIn(user, password));
    }

    /** Marks the account subscribed (test code only), signs in and opens Home. */
    protected HomeActivity openHomeAs(String user, String password) {
        store.setSubscribed(user, true);
        Intent home = signIn(user, password);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Home's own calls on opening have come back
        TestSupport.idleUntil(() -> true);
        return screen;
    }
}
