// Stand-in for the Umeng community SDK's FeedsResponse: a list of feeds.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.nets.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedsResponse extends Response {

    public List<FeedItem> result = new ArrayList<FeedItem>();

    public FeedsResponse(JSONObject json) {
        super(json);
    }

    @Override
    public void parseJsonResult() {
        super.parseJsonResult();
        JSONArray data = dataArray();
        for (int i = 0; i < data.length(); i++) {
            result.add(parseFeed(data.optJSONObject(i)));
        }
    }
}
