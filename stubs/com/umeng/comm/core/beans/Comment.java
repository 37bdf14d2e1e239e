// Stand-in for the Umeng community SDK's Comment: a comment on a feed.
package com.umeng.comm.core.beans;

public class Comment extends BaseBean {
    public String feedId;
    public String text;
    public String customField;
    public CommUser creator = new CommUser();
    public CommUser replyUser;
}
