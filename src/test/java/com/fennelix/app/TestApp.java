package com.fennelix.app;

import android.support.v4.content.FileProvider;

import butterknife.internal.DebouncingOnClickListener;

import com.bumptech.glide.Glide;
import com.fennelix.widgets.callreceiver.PhoneManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric uses this in place of App in tests. The host creates a new App for every test in
 * one JVM, where a phone starts a new process; so what lives once per process is reset first:
 * the default EventBus, which App installs and which may be installed once per process;
 * ButterKnife's click debouncer, which the last test's looper may have left switched off; Glide,
 * which may hold a load the last test's looper never finished; FileProvider's roots, which
 * name the last test's files directory; and PhoneManager, whose call listener the last test's
 * App may hold.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        setStatic(Glide.class, "glide", null);
        setStatic(PhoneManager.class, "phoneManager", null);
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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
