package com.fennelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fennelix.app.App;
import com.fennelix.rest.ApiFactory;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the tests: waiting for the app's calls to come back on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds once no call of the app's HTTP client is in
     * flight; the app's callbacks arrive on that looper, and a late one could still change what
     * the condition reads.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            boolean quiet = quiet();
            shadowOf(Looper.getMainLooper()).idle();
            if (quiet && quiet() && condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean quiet() {
        try {
            Field client = ApiFactory.class.getDeclaredField("okClient");
            client.setAccessible(true);
            Dispatcher dispatcher = ((OkHttpClient) client.get(App.get().getApiFactory())).dispatcher();
            return dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the activity to start another one, and returns that intent. Permission requests,
     * which Robolectric records as started activities too, are passed over.
     */
    public static Intent nextStarted(Activity activity) {
        while (true) {
            idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                return next;
            }
        }
    }

    /** Checks that the intent names that screen, and starts the screen from it as the host does. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return screen(screen, intent).get();
    }

    /** The same, handing back the screen's controller, through which the phone may recreate it. */
    public static <T extends Activity> ActivityController<T> screen(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
