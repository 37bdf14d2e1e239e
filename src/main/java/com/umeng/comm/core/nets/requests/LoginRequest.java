/*
 * Builds the POST to v1/user/ that logs a user in, sending the source uid, the source and a JSON
 * string of profile fields as user_info.
 */
package com.umeng.comm.core.nets.requests;

import android.text.TextUtils;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Source;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.responses.LoginResponse;
import com.umeng.comm.core.utils.Log;

import org.json.JSONObject;

/**
 * 构建登录请求数据
 * 
 */
public class LoginRequest extends Request<LoginResponse> {

    CommUser user;

    public LoginRequest(final CommUser user, Listeners.FetchListener<LoginResponse> listener) {
        super(Request.HttpMethod.POST, "v1/user/", listener);
        this.user = user;
    }

    @Override
    protected final void prepareParams() {
        params.put("source_uid", user.id);
        // A missing source defaults to Source.OTHER and is written both to this user and to the
        // configured logged-in user, so both show the same value afterwards.
        if (user.source == null) {
            user.source = Source.OTHER;
            CommConfig.getConfig().loginedUser.source = Source.OTHER;
        }

        params.put("source", user.source);
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(user.name)) {
                json.put("name", user.name);
            }
            if (!TextUtils.isEmpty(user.iconUrl)) {
                json.put("icon_url", user.iconUrl);
            }
            json.put("level", user.level);
            // MALE maps to 1, and any other value, including null, maps to 0.
            json.put("gender", user.gender == CommUser.Gender.MALE ? 1 : 0);
            json.put("age", user.age);
            // If any put above throws, this line is skipped and user_info is not sent, because the
            // exception is swallowed.
            params.put("user_info", json.toString());
        } catch (Exception e) {
        }

        Log.d(TAG, "### prepareParams" + json.toString());
    }

}
