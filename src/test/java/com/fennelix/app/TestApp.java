package com.fennelix.app;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric uses this in place of App in tests. The host creates a new App for every test in
 * one JVM, where a phone creates one per process; App installs the default EventBus, which may be
 * done once per process, so the last test's bus is dropped first.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
