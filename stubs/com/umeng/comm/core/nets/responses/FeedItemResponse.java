// Stand-in for the Umeng community SDK's FeedItemResponse: one feed (a published or forwarded one).
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.nets.Response;

import org.json.JSONObject;

public class FeedItemResponse extends Response {

    public FeedItem result;

    public FeedItemResponse(JSONObject json) {
        super(json);
    }

    @Override
    public void parseJsonResult() {
        super.parseJsonResult();
        JSONObject data = dataObject();
        if (data != null) {
            result = parseFeed(data);
        }
    }
}
