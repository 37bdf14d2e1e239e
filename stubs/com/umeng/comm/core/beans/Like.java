// Stand-in for the Umeng community SDK's Like: a like of a feed.
package com.umeng.comm.core.beans;

public class Like extends BaseBean {
    public CommUser creator = new CommUser();
    public String feedId;

    public Like() {
    }
}
