// Stand-in for the Umeng community SDK's ResFinder: finds the app's resources by name at run time, as the
// SDK is not compiled against the app's R.
package com.umeng.comm.core.utils;

import android.app.ActivityThread;
import android.content.Context;

public class ResFinder {

    /**
     * @return the string resource of that name in the app, or "" when the app defines none
     */
    public static String getString(String name) {
        Context context = ActivityThread.currentApplication();
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
