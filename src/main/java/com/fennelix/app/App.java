/*
 * Android Application subclass that acts as a process-wide holder of shared services. The
 * constructor stores the instance in a static field so that the static get() and getAppContext()
 * work. onCreate then registers the activity tracker and builds the API factory, the runtime
 * store, the default preferences, the font config and the event bus, in that order. Other code
 * reaches these through getters on App.get(). The GCM preference manager is instead created on its
 * first request.
 */
package com.fennelix.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.fennelix.R;
import com.fennelix.gcm.GCMPreferenceManager;
import com.fennelix.rest.ApiFactory;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application
{
    private static App       instance;
    private ApiFactory       apiFactory;
    private EventBus         eventBus;
    private GCMPreferenceManager gcmPreference;
    /**
     * Name of the private preferences file behind getDefaultAppSharedPreferences().
     */
    private static final String PREF_DEFAULT = "share-app-pref";
    private SharedPreferences defaultAppSharedPreferences;

    public App()
    {
        instance = this;
    }

    public static App get()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Registered first so that activities started after this point are reported to the
        // tracker.
        ForegroundActivityCheck.init(this);
        initApiFactory();
        initRuntimeStore();
        initDefaultSharedPreference();
        initCalligraphy();
        initEventBus();
    }

    private void initEventBus()
    {
        // Builds the bus with no-subscriber logging and events turned off, and installs it as the
        // default, so EventBus.getDefault() returns this same bus; getEventBus() returns null
        // until this runs.
        eventBus = EventBus.builder()
          .logNoSubscriberMessages(false)
          .sendNoSubscriberEvent(false)
          .installDefaultEventBus();
    }

    public EventBus getEventBus()
    {
        return eventBus;
    }

    private void initCalligraphy()
    {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
          .setDefaultFontPath("fonts/SourceSansPro_Semibold.otf")
          .setFontAttrId(R.attr.fontPath)
          .build());
    }

    private void initRuntimeStore()
    {
        RuntimeStore.init();
    }

    public void initApiFactory()
    {
        apiFactory = new ApiFactory();
    }

    public static Context getAppContext()
    {
        return instance.getApplicationContext();
    }

    private void initDefaultSharedPreference()
    {
        // App.get() is this instance here, because the constructor set it before onCreate.
        defaultAppSharedPreferences = App.get().getSharedPreferences(PREF_DEFAULT, MODE_PRIVATE);
    }

    public SharedPreferences getDefaultAppSharedPreferences()
    {
        return defaultAppSharedPreferences;
    }

    public SharedPreferences.Editor getDefaultSharedPrefEditor()
    {
        // Each call returns a new editor, and its changes take effect only after commit() or
        // apply() is called on it.
        return defaultAppSharedPreferences.edit();
    }

    public ApiFactory getApiFactory()
    {
        return apiFactory;
    }

    public GCMPreferenceManager getGCMPreference()
    {
        // Created lazily on the first call and reused on every later call.
        if (gcmPreference == null)
        {
            gcmPreference = new GCMPreferenceManager(this);
        }
        return gcmPreference;
    }
}
