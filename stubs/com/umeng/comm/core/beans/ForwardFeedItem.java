// Stand-in for the Umeng community SDK's ForwardFeedItem: a feed that forwards another one.
package com.umeng.comm.core.beans;

public class ForwardFeedItem extends FeedItem {

    public FeedItem forwardItem = new FeedItem();

    /**
     * @param id the id of the forwarded feed
     */
    public ForwardFeedItem(String id) {
        forwardItem.id = id;
    }
}
