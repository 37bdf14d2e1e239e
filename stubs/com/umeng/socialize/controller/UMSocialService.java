// Stand-in for the Umeng socialize SDK's UMSocialService (share and third-party sign-in), a plain one:
// a share is written to the log and reported done; a sign-in reports cancel unless a test has called
// setAccount, whose account the next sign-in returns.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners.FetchUserListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.utils.OauthHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {

    private static final String TAG = "UMSocialService";

    /**
     * The account the next sign-in returns (the keys its listener reads), or null: sign-in is cancelled.
     */
    private static Bundle nextAccount;

    private final String descriptor;

    private final SocializeConfig config = new SocializeConfig();

    private String shareContent;

    private final List<BaseShareContent> shareMedias = new ArrayList<BaseShareContent>();

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * For tests: the next doOauthVerify, on whatever platform, signs in this account.
     */
    public static void setAccount(String uid, String accessToken, long expiresIn, String userName) {
        Bundle account = new Bundle();
        account.putString("uid", uid);
        account.putString("access_token", accessToken);
        account.putString("access_key", accessToken);
        account.putString("expires_in", String.valueOf(expiresIn));
        account.putString("screen_name", userName);
        nextAccount = account;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(BaseShareContent media) {
        shareMedias.add(media);
    }

    /**
     * Shows no share panel, unlike the SDK, where the user picks a platform: the listener at once
     * gets the first platform of the set order (null when none is set) and status 200.
     */
    public void openShare(Activity activity, SnsPostListener listener) {
        Log.i(TAG, descriptor + " share: " + shareContent);
        for (BaseShareContent media : shareMedias) {
            Log.i(TAG, "  " + media);
        }
        SHARE_MEDIA[] order = config.getPlatformOrder();
        listener.onStart();
        listener.onComplete(order == null || order.length == 0 ? null : order[0], 200, new SocializeEntity());
    }

    /**
     * Opens no authorization page, unlike the SDK: the account set by setAccount is used once and
     * then cleared, so a second call without a new setAccount is cancelled.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Bundle account = nextAccount;
        nextAccount = null;
        if (account == null) {
            Log.i(TAG, "sign-in with " + platform + ": no account, cancelled");
            listener.onCancel(platform);
        } else {
            Log.i(TAG, "sign-in with " + platform + ": " + account.getString("uid"));
            OauthHelper.accounts.put(platform, account);
            listener.onComplete(account, platform);
        }
    }

    public void getUserInfo(Context context, FetchUserListener listener) {
        listener.onStart();
        SocializeUser user = new SocializeUser();
        for (Map.Entry<SHARE_MEDIA, Bundle> account : OauthHelper.accounts.entrySet()) {
            user.mAccounts.add(new SnsAccount(account.getKey().name().toLowerCase(Locale.US),
                    account.getValue().getString("screen_name")));
        }
        listener.onComplete(200, user);
    }
}
