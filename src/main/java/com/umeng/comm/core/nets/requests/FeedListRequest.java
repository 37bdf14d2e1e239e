/*
 * GET request for v1/user/feeds that always asks for the first page: start 0, Constants.COUNT
 * items and anonymous set to "1", put without calling super.prepareParams().
 */
package com.umeng.comm.core.nets.requests;

import com.umeng.comm.core.constants.Constants;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.responses.FeedsResponse;

/**
 * 获取用户feed列表的请求
 * 
 */
public class FeedListRequest extends Request<FeedsResponse> {

    public FeedListRequest(Listeners.FetchListener<FeedsResponse> listener) {
        super(Request.HttpMethod.GET, "v1/user/feeds", listener);
    }

    @Override
    protected void prepareParams() {
        params.put("count", Constants.COUNT);
        params.put("start", 0);
        params.put("anonymous", "1");
    }
}
