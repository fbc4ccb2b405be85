/*
 * Tracks the most recently resumed or paused activity through Android lifecycle callbacks, so
 * callers can ask whether a given activity class is the current one. init() creates the shared
 * instance once and registers it on the application. Every callback logs its event. Only the
 * resume and pause callbacks update the stored activity that isForeground() compares against.
 */
package com.fennelix.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fennelix.log.LogFactory;
import com.fennelix.ui.activity.LoginActivity;

public class ForegroundActivityCheck implements Application.ActivityLifecycleCallbacks
{

    private static ForegroundActivityCheck instance;
    private Activity                       activity;
    LogFactory.Log log = LogFactory.getLog(ForegroundActivityCheck.class);


    public static void init(Application application)
    {
        // The instance is created only once, but registration runs on every call, so repeated init
        // calls register the same callbacks again.
        if (instance == null)
            instance = new ForegroundActivityCheck();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static ForegroundActivityCheck get()
    {
        return instance;
    }

    /**
     * Compares full class names ignoring case; activity is null until the first resume, so this
     * must not be called before then.
     */
    public boolean isForeground(Class<LoginActivity> clazz)
    {
        log.verbose("Activity name: " + activity.getLocalClassName() + " className: " + clazz.getName());
        return clazz.getName().equalsIgnoreCase(activity.getClass().getName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
        log.verbose("Created: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        log.verbose("Started: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        log.verbose("Resumed: " + activity.getLocalClassName());
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        log.verbose("Paused: " + activity.getLocalClassName());
        // Pause also stores the activity, so after a pause with no later resume, the paused
        // activity still counts as foreground.
        this.activity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        log.verbose("Stopped: " + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
        log.verbose("Saved Instance: " + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        log.verbose("Destroyed: " + activity.getLocalClassName());
    }

}
