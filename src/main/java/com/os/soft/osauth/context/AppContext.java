/*
 * Static holder for the application Context that BaseApplication sets at startup.
 */
package com.os.soft.osauth.context;

import android.content.Context;

public class AppContext extends com.pelrimex.common.context.AppContext {
    public static Context appContext;
}
