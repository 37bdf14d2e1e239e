// Stand-in for the Umeng community SDK's Response: the reply {"err_code": n, "err_msg": "...", "data": ...}
// of the community server, with the parsing of the beans its data holds.
package com.umeng.comm.core.nets;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ForwardFeedItem;
import com.umeng.comm.core.beans.Topic;

import org.json.JSONArray;
import org.json.JSONObject;

public class Response {

    public int errCode;
    public String errMsg;

    protected JSONObject response;

    public Response(JSONObject json) {
        response = json;
    }

    /**
     * A missing reply (status other than 200) gets the client's default error code -102.
     */
    public void parseJsonResult() {
        if (response == null) {
            errCode = -102;
            return;
        }
        errCode = response.optInt("err_code");
        errMsg = response.optString("err_msg");
    }

    /** @return the "data" object of a successful reply, or null */
    protected JSONObject dataObject() {
        return errCode == 0 ? response.optJSONObject("data") : null;
    }

    /** @return the "data" array of a successful reply, or an empty one */
    protected JSONArray dataArray() {
        JSONArray data = errCode == 0 ? response.optJSONArray("data") : null;
        return data == null ? new JSONArray() : data;
    }

    protected static CommUser parseUser(JSONObject json) {
        CommUser user = new CommUser();
        user.id = json.optString("id");
        user.name = json.optString("name");
        user.iconUrl = json.optString("icon_url");
        user.gender = json.optInt("gender") == 1 ? CommUser.Gender.MALE : CommUser.Gender.FEMALE;
        user.level = json.optInt("level");
        user.age = json.optInt("age");
        return user;
    }

    protected static Topic parseTopic(JSONObject json) {
        Topic topic = new Topic();
        topic.id = json.optString("id");
        topic.name = json.optString("name");
        topic.desc = json.optString("desc");
        topic.icon = json.optString("icon_url");
        topic.isFocused = json.optBoolean("is_focus");
        topic.fansCount = json.optLong("fans_count");
        topic.feedCount = json.optLong("feeds_count");
        return topic;
    }

    /** A feed with "origin_feed" is a forward of that feed. */
    protected static FeedItem parseFeed(JSONObject json) {
        JSONObject origin = json.optJSONObject("origin_feed");
        FeedItem feed;
        if (origin != null) {
            ForwardFeedItem forward = new ForwardFeedItem(origin.optString("id"));
            forward.forwardItem = parseFeed(origin);
            feed = forward;
        } else {
            feed = new FeedItem();
        }
        feed.id = json.optString("id");
        feed.text = json.optString("content");
        feed.type = json.optInt("type");
        feed.publishTime = json.optString("create_time");
        feed.locationAddr = json.optString("location", null);
        feed.customField = json.optString("custom", null);
        feed.commentCount = json.optInt("comment_count");
        JSONObject creator = json.optJSONObject("creator");
        if (creator != null) {
            feed.creator = parseUser(creator);
        }
        JSONArray topics = json.optJSONArray("topics");
        for (int i = 0; topics != null && i < topics.length(); i++) {
            feed.topics.add(parseTopic(topics.optJSONObject(i)));
        }
        JSONArray friends = json.optJSONArray("related_user");
        for (int i = 0; friends != null && i < friends.length(); i++) {
            feed.atFriends.add(parseUser(friends.optJSONObject(i)));
        }
        return feed;
    }
}
