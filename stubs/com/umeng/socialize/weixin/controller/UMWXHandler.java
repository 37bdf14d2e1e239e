// Stand-in for the Umeng socialize SDK's WeChat handler (see UMSsoHandler); the WeChat client counts as
// installed when the package manager knows com.tencent.mm.
package com.umeng.socialize.weixin.controller;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private final Context context;

    public UMWXHandler(Context context, String appId, String appSecret) {
        this.context = context;
    }

    /**
     * Ignored; Umeng's handler shares to WeChat Moments when true.
     */
    public void setToCircle(boolean toCircle) {
    }

    public void setRefreshTokenAvailable(boolean available) {
    }

    public boolean isClientInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
