package com.fennelix.app;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric uses this in place of App in tests. The host creates a new App for every test in
 * one JVM, where a phone starts a new process; so what lives once per process is reset first:
 * the default EventBus, which App installs and which may be installed once per process, and
 * ButterKnife's click debouncer, which the last test's looper may have left switched off.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        super.onCreate();
    }

    private static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
