/*
 * Cold-starts SplashActivity with no session and follows the intent it starts: the next screen
 * must be LoginActivity and the splash must finish. The login screen is then built from that same
 * intent, and tapping sign-in with the fields left empty must set an error on the email field.
 */
package com.fennelix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fennelix.BackendTest;
import com.fennelix.R;
import com.fennelix.TestSupport;
import com.fennelix.ui.activity.LoginActivity;
import com.fennelix.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher start with no session: Splash goes to the login screen. */
public class LaunchTest extends BackendTest {

    @Test
    public void splashWithoutSessionOpensLogin() {
        // setup() takes the activity through create, start and resume, so its start-up logic has
        // run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.splashImageView));

        Intent next = TestSupport.nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Polled because the finish can come after the start intent, once the looper runs.
        TestSupport.idleUntil(splash::isFinishing);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.emailIdEditText));
        login.findViewById(R.id.signInButton).performClick();
        // The empty sign-in is rejected on the screen itself, shown by the error set on the email
        // field.
        assertNotNull(((EditText) login.findViewById(R.id.emailIdEditText)).getError());
    }
}
