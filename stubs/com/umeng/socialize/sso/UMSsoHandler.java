// Stand-in for the Umeng socialize SDK's UMSsoHandler, the base of the platform handlers. The stand-in
// shares and signs in without platform apps, so there is nothing to register or to call back.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
