// Stand-in for the Umeng community SDK's TopicResponse: a list of topics.
package com.umeng.comm.core.nets.responses;

import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.nets.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicResponse extends Response {

    public List<Topic> result = new ArrayList<Topic>();

    public TopicResponse(JSONObject json) {
        super(json);
    }

    @Override
    public void parseJsonResult() {
        super.parseJsonResult();
        JSONArray data = dataArray();
        for (int i = 0; i < data.length(); i++) {
            result.add(parseTopic(data.optJSONObject(i)));
        }
    }
}
