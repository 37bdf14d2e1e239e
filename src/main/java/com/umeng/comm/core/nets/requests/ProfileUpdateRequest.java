/*
 * PUT request to v1/user/profile that sends the user's name and gender. Unlike login, gender here
 * maps FEMALE to 0 and any other value, including null, to 1.
 */
package com.umeng.comm.core.nets.requests;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.Response;

/**
 * 用户信息更新请求数据
 * 
 */
public class ProfileUpdateRequest extends Request<Response> {

    private CommUser user;

    public ProfileUpdateRequest(CommUser user, Listeners.CommListener listener) {
        super(Request.HttpMethod.PUT, "v1/user/profile", listener);
        this.user = user;
    }
    
    @Override
    protected void prepareParams() {
        super.prepareParams();
        getParams().put("name", user.name);
        int gender = user.gender == CommUser.Gender.FEMALE ? 0 : 1;
        params.put("gender", gender);
    }
}
