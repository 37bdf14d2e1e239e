/*
 * GET request for v1/user/profile with caching on, so HttpRequestClient answers later fetches with
 * the same cache key from its shared cache once a reply with errCode 0 is stored.
 */
package com.umeng.comm.core.nets.requests;

import android.text.TextUtils;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.responses.ProfileResponse;

/**
 * 获取用户信息的请求 <br/>
 *
 */
public class ProfileFetchRequest extends Request<ProfileResponse> {

    /**
     * 要获取信息的用户id，若为空或为当前登录用户，则获取的是当前用户的信息
     */
    private String userId;

    public ProfileFetchRequest(final String userId,
            Listeners.FetchListener<ProfileResponse> listener) {
        super(Request.HttpMethod.GET, "v1/user/profile", listener);
        this.userId = userId;
        cacheEnabled = true;
    }

    @Override
    protected void prepareParams() {
        super.prepareParams();
        // An empty id or the logged-in user's own id adds no fuid.
        if (!TextUtils.isEmpty(userId) && !userId.equals(CommConfig.getConfig().loginedUser.id)) {
            getParams().put("fuid", userId);
        }
    }
}
