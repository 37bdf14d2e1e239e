// Stand-in for the Umeng socialize SDK's SocializeConfig: holds the SSO handler and the share platform order.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private UMSsoHandler ssoHandler;

    private SHARE_MEDIA[] platformOrder;

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandler = handler;
    }

    /**
     * The stand-in starts no SSO page, so the one handler set is returned for any request code.
     */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandler;
    }

    public void setPlatformOrder(SHARE_MEDIA... platforms) {
        platformOrder = platforms;
    }

    public SHARE_MEDIA[] getPlatformOrder() {
        return platformOrder;
    }
}
