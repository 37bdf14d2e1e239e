/*
 * Static settings for authentication: the login activity class and the application and single
 * sign-on server addresses. Initialize sets all three at once. Otherwise, each getter falls back
 * on its first call to application meta-data read through DataUtils with AppContext.appContext and
 * caches what it finds. If nothing usable is found, the getter throws IllegalArgumentException.
 * This fallback relies on BaseApplication having already stored the context.
 */
package com.os.soft.osauth.context;

import android.util.Log;

import com.pelrimex.common.utils.DataUtils;

public class AuthenticationEntry {
    private static Class<?> loginActivityClass;
    private static String applicationServerAddress;
    private static String ssoServerAddress;

    /**
     * A null argument leaves the matching getter to use the meta-data fallback later.
     */
    public static void Initialize(Class<?> loginActivityClassParam, String applicationServerAddressParam, String ssoServerAddressParam) {
        loginActivityClass = loginActivityClassParam;
        applicationServerAddress = applicationServerAddressParam;
        ssoServerAddress = ssoServerAddressParam;
    }

    public static Class<?> getLoginActivityClass() {
        if (loginActivityClass == null) {
            try {
                // A class name that cannot be loaded is only logged, and the null check below then
                // throws.
                loginActivityClass = Class.forName(DataUtils.getApplicationMeta(AppContext.appContext, "SSQ_LOGIN_ACTIVITY"));
            } catch (ClassNotFoundException e) {
                Log.e("AuthenticationEntry", "loginActivityClass动态获取的时候报错，根据manifest中配置的类名无法创建出该类。");
            }
            if (loginActivityClass == null) {
                Log.e("AuthenticationEntry", "loginActivityClass没有赋值。");
                throw new IllegalArgumentException("loginActivityClass not set.");
            }
        }

        return loginActivityClass;
    }

    public static String getApplicationServerAddress() {
        if (applicationServerAddress == null) {
            applicationServerAddress = DataUtils.getApplicationMeta(AppContext.appContext, "HUOXING_SERVERADDRESS");
            // Empty strings are rejected here too, but a value passed to Initialize is returned
            // without this check.
            if (applicationServerAddress == null || applicationServerAddress.length() == 0) {
                Log.e("AuthenticationEntry", "applicationServerAddress没有赋值。");
                throw new IllegalArgumentException("applicationServerAddress not set.");
            }
        }

        return applicationServerAddress;
    }

    public static String getSsoServerAddress() {
        if (ssoServerAddress == null) {
            ssoServerAddress = DataUtils.getApplicationMeta(AppContext.appContext, "HUOXING_SSO_SERVERADDRESS");
            if (ssoServerAddress == null || ssoServerAddress.length() == 0) {
                Log.e("AuthenticationEntry", "ssoServerAddress没有赋值。");
                throw new IllegalArgumentException("ssoServerAddress not set.");
            }
        }

        return ssoServerAddress;
    }
}
