/*
 * POST to v1/spammer/feed that reports a feed; the id passed to the constructor is kept as
 * targetId and sent as target_id after the parameters from super.prepareParams().
 */
package com.umeng.comm.core.nets.requests;

import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.responses.SimpleResponse;

public class SpamReportRequest extends Request<SimpleResponse> {

    private String targetId;
    
    public SpamReportRequest(String feedId, Listeners.FetchListener<SimpleResponse> listener) {
        super(Request.HttpMethod.POST, "v1/spammer/feed", listener);
        this.targetId = feedId;
    }

    @Override
    protected void prepareParams() {
        super.prepareParams();
        getParams().put("target_id", targetId);
    }
}
