/*
 * Copies the application context into a static field when the process's Application is created, so
 * static helpers can reach a context without being passed one.
 */
package com.gallarex.gifapp;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest. Keeps its context for code that has none at hand, such
 * as Preferences.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        // This is null until onCreate has run.
        return context;
    }
}
