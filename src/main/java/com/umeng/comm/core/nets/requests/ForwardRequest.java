/*
 * Builds the POST to v1/feed/forward that reposts a feed. setForwardItem must be called first;
 * otherwise prepareParams only logs an error and adds no parameters.
 */
package com.umeng.comm.core.nets.requests;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.ForwardFeedItem;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.comm.core.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送转发feed请求，转发之前需要调用该类的setForwardItem方法
 * 
 */
public class ForwardRequest extends Request<FeedItemResponse> {

    ForwardFeedItem forwardItem;

    public ForwardRequest(Listeners.FetchListener<FeedItemResponse> listener) {
        super(Request.HttpMethod.POST, "v1/feed/forward", listener);
    }

    /**
     * 设置要转发的feed
     * 
     * @param feed
     */
    public void setForwardItem(ForwardFeedItem feed) {
        forwardItem = feed;
        Log.d(TAG, "### 转发的feed = " + feed);
    }

    @Override
    protected void prepareParams() {
        if (forwardItem == null) {
            Log.e(TAG, "### 要转发的feed 为空");
        } else {
            // feed_id is the id of the feed being forwarded, while type and content belong to the
            // new forward.
            params.put("feed_id", forwardItem.forwardItem.id);
            params.put("type", forwardItem.type);
            params.put("content", forwardItem.text);
            List<CommUser> atFriends = forwardItem.atFriends;
            if (atFriends != null && atFriends.size() > 0) {
                // Sized to the user count; the ids go as a list, so each one becomes its own
                // related_uids part.
                List<String> newAtFriends = new ArrayList<String>(atFriends.size());
                for (CommUser user : atFriends) {
                    newAtFriends.add(user.id);
                }
                params.put("related_uids", newAtFriends);
            }
            // location is put unconditionally, unlike FeedPublishRequest, which adds it only with
            // a non-empty address.
            params.put("location", forwardItem.locationAddr);
        }
    }
}
