package com.fennelix;

import android.app.Activity;
import android.content.Intent;

import com.fennelix.backend.BackendServer;
import com.fennelix.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on its host: the backend stand-in, then App and the launcher SplashActivity under
 * Robolectric, and prints the screen the app lands on. Not a test: run it with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = TestSupport.nextStarted(splash);
            Class<? extends Activity> landed =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(landed, next).setup().get();
            System.out.println("The app landed on " + screen.getClass().getSimpleName());
        } finally {
            server.stop();
        }
    }
}
