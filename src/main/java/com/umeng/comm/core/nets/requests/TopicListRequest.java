/*
 * GET request for v1/topics/ that puts only count, set to Constants.COUNT, without calling
 * super.prepareParams().
 */
package com.umeng.comm.core.nets.requests;

import com.umeng.comm.core.constants.Constants;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.responses.TopicResponse;

/**
 * 主题列表获取请求
 * 
 */
public class TopicListRequest extends Request<TopicResponse> {

    public TopicListRequest(Listeners.FetchListener<TopicResponse> listener) {
        super(Request.HttpMethod.GET, "v1/topics/", listener);
    }

    @Override
    protected void prepareParams() {
        params.put("count", Constants.COUNT);
    }
}
