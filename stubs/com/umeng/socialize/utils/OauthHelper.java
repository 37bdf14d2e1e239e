// Stand-in for the Umeng socialize SDK's OauthHelper: reads the accounts signed in through the
// UMSocialService stand-in in this process.
package com.umeng.socialize.utils;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class OauthHelper {

    /**
     * Signed-in accounts by platform, with the keys of the sign-in Bundle.
     */
    public static final Map<SHARE_MEDIA, Bundle> accounts = new EnumMap<SHARE_MEDIA, Bundle>(SHARE_MEDIA.class);

    public static String getUsid(Context context, SHARE_MEDIA platform) {
        Bundle account = accounts.get(platform);
        return account == null ? null : account.getString("uid");
    }

    public static long getTokenExpiresIn(Context context, SHARE_MEDIA platform) {
        Bundle account = accounts.get(platform);
        return account == null ? 0 : Long.parseLong(account.getString("expires_in"));
    }

    public static String[] getAccessToken(Context context, SHARE_MEDIA platform) {
        Bundle account = accounts.get(platform);
        return account == null ? null : new String[] {account.getString("access_token")};
    }
}
