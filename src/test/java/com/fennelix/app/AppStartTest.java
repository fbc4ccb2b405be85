/*
 * Checks under Robolectric that the application object the host builds from the manifest is the
 * same object App.get() returns, and that its startup has wired the default EventBus, an API
 * factory with a base API, default shared preferences and the Calligraphy font path.
 */
package com.fennelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/** The host creates App from the manifest and runs its onCreate. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void hostCreatesAppAndItsParts() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.get());
        // assertSame rather than assertEquals, so App must hold the very instance
        // EventBus.getDefault() returns, not merely an equal bus.
        assertSame(EventBus.getDefault(), app.getEventBus());
        assertNotNull(app.getApiFactory().getBaseApi());
        assertNotNull(app.getDefaultAppSharedPreferences());
        assertEquals("fonts/SourceSansPro_Semibold.otf", CalligraphyConfig.get().getFontPath());
    }
}
