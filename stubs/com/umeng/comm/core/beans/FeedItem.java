// Stand-in for the Umeng community SDK's FeedItem: a community post.
package com.umeng.comm.core.beans;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class FeedItem extends BaseBean {
    public CommUser creator = new CommUser();
    public String text;
    public String nextPageUrl;
    public String publishTime;
    public String locationAddr;
    public String customField;
    public int status;
    public int type;
    public int likeCount;
    public int commentCount;
    public List<ImageItem> imageUrls = new ArrayList<ImageItem>();
    public List<CommUser> atFriends = new ArrayList<CommUser>();
    public List<Topic> topics = new ArrayList<Topic>();
    public List<Comment> comments = new ArrayList<Comment>();
    public List<Like> likes = new ArrayList<Like>();
    public Location location;

    public FeedItem() {
    }
}
