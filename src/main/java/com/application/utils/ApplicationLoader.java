/*
 * Keeps a static handle to the running Application and, in onCreate, builds the shared
 * AppPreferences and records the files-folder path. This lets static helpers reach the context and
 * preferences without being passed them.
 */
package com.application.utils;

import android.app.Application;
import android.content.Context;

import unnamed.AppPreferences;
import unnamed.PathConstants;

/**
 * The app's Application: holds the one AppPreferences that every screen and call shares.
 */
public class ApplicationLoader extends Application {
    private static ApplicationLoader instance;
    private AppPreferences appPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appPreferences = new AppPreferences(this);
        PathConstants.APP_FOLDER_PATH = getFilesDir().getAbsolutePath();
    }

    public static ApplicationLoader getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    public AppPreferences getAppPreferences() {
        return appPreferences;
    }
}
