/*
 * Application subclass that stores the application context in AppContext.appContext during
 * startup.
 */
package com.os.soft.osauth.app;

import android.app.Application;

import com.os.soft.osauth.context.AppContext;

public class BaseApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        doOnCreate();
    }

    private void doOnCreate() {
        AppContext.appContext = getApplicationContext();
    }
}
