/*
 * Stores the application context statically in onCreate, so code without its own Context, like
 * NetworkChecker, can reach it.
 */
package com.fenrono.iran.amardig;

import android.app.Application;
import android.content.Context;

public class AmardigApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    static Context getContext() {
        return appContext;
    }
}
