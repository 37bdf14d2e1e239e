/*
 * Gates navigation on login state by asking OSAuthManager whether a name and token are available.
 * If they are, the target activity opens directly. If not, the login activity named by
 * AuthenticationEntry opens, carrying a bundle that describes where to go next. Each overload
 * returns true when it redirected to login, so the caller can stop its own action, and false when
 * no redirect happened. needLoginByResultCode clears the stored authorization when a server
 * response carries the Relogin code.
 */
package com.os.soft.osauth.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.pelrimex.common.utils.ActivityUtils;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.http.context.Enums;
import com.os.soft.osauth.context.AuthenticationEntry;

/**
 * 登录验证和登录结果处理工具类
 */
public class LoginValidationAndProcess {

    /**
     * Bundle keys under which the login activity receives the target page, its extras, the
     * fallback page and the finish-only flag.
     */
    public static final String Key_intentContext = "intentContext";//需启用页面的key
    public static final String Key_intentBundle = "intentBundle";//需启用页面的携带页面的key
    public static final String Key_backContext = "backContext";//非权限导致的回退页面的key
    public static final String Key_backBundle = "backBundle";//非权限导致的回退页面携带参数的key
    public static final String Key_isJustFinish = "isJustFinish";//是否仅finish页面的key

    //region 验证当前用户的登录权限（通用）
    //验证认证是否OK，成功则启用新页面，失败则去登录
    public static boolean validateAndProcess(Context NeedActivity, Class<?> intentClass, Class<?> backClass, Bundle intentBundle, Bundle backBundle, int... requestCode) {
        // On success the helper has already started intentClass, so false means navigation is done
        // and the caller need not act.
        if (isAuthorizationReady(NeedActivity, intentClass, intentBundle, requestCode)) {//验证通过,且处理过了
            return false;
        } else {//验证不通过
            Bundle bundle = new Bundle();//登录跳转的通用参数操作类

            //携带的参数
            if (intentClass != null)//需要启用的页面
                bundle.putSerializable(Key_intentContext, intentClass);
            if (intentBundle != null)//生效携带的参数
                bundle.putParcelable(Key_intentBundle, intentBundle);

            //回退页面及其参数，与权限无关
            if (backClass != null)
                bundle.putSerializable(Key_backContext, backClass);
            if (backBundle != null)
                bundle.putParcelable(Key_backBundle, backBundle);

            // Empty only when intentClass, intentBundle, backClass and backBundle are all null;
            // then login opens with no extras.
            if (bundle.isEmpty()) {//未携带参数
                ActivityUtils.changeActivity((Activity) NeedActivity, AuthenticationEntry.getLoginActivityClass(), requestCode);//启用登录页
            } else {//携带参数
                ActivityUtils.changeActivity((Activity) NeedActivity, AuthenticationEntry.getLoginActivityClass(), bundle, requestCode);//启用登录页
            }
            return true;//处理过了需起到操作拦截的效果
        }
    }

    //验证认证是否OK，失败则去登录
    public static boolean validateAndProcess(Context NeedActivity, int requestCode) {
        // Only redirects: when authorized nothing is started and false is returned, so the caller
        // continues its own flow.
        boolean isValidateAndProcess = false;
        if (!OSAuthManager.isAuthorizationReady()) {//验证不通过
            Bundle bundle = new Bundle();
            // Stored as a Serializable Boolean, so the reader must fetch it with getSerializable
            // rather than getBoolean.
            bundle.putSerializable(Key_isJustFinish, true);

            ActivityUtils.changeActivity((Activity) NeedActivity, AuthenticationEntry.getLoginActivityClass(), bundle, requestCode);//启用登录页
            isValidateAndProcess = true;
        }
        return isValidateAndProcess;
    }

    //验证认证是否OK，成功则启用新页面，失败则去登录
    public static boolean validateAndProcess(Context NeedActivity, Class<?> intentClass, Bundle intentBundle, int... requestCode) {
        if (isAuthorizationReady(NeedActivity, intentClass, intentBundle, requestCode)) {//验证通过,且处理过了
            return false;
        } else {//验证不通过
            // Same as the five-argument overload with no fallback page, so only the target page
            // and its extras travel to login.
            Bundle bundle = new Bundle();//登录跳转的通用参数操作类
            if (intentClass != null)
                bundle.putSerializable(Key_intentContext, intentClass);
            if (intentBundle != null)
                bundle.putParcelable(Key_intentBundle, intentBundle);

            if (bundle.isEmpty()) {//未携带参数
                ActivityUtils.changeActivity((Activity) NeedActivity, AuthenticationEntry.getLoginActivityClass(), requestCode);//启用登录页
            } else {//携带参数
                ActivityUtils.changeActivity((Activity) NeedActivity, AuthenticationEntry.getLoginActivityClass(), bundle, requestCode);//启用登录页
            }
            return true;//处理过了需起到操作拦截的效果
        }
    }

    //authorization is valid -> do something
    private static boolean isAuthorizationReady(Context NeedActivity, Class<?> intentClass, Bundle intentBundle, int... requestCode) {
        boolean isValidateAuthorization = false;
        if (OSAuthManager.isAuthorizationReady()) {//验证通过
            //跳转
            ActivityUtils.changeActivity((Activity) NeedActivity, intentClass, intentBundle, requestCode);
            isValidateAuthorization = true;
        }
        return isValidateAuthorization;
    }
    //endregion

    //region 验证结果处理
    public static <T> boolean needLoginByResultCode(OSResponse<T> response) {
        boolean needLogin = false;
        // Only Relogin does anything; every other code returns false and leaves stored credentials
        // alone.
        switch (response.getCode()) {
            case Relogin:
                OSAuthManager.clearAuthorization();//清空登录信息
                needLogin = true;
                break;
        }
        return needLogin;
    }
    //endregion
}
