// Stand-in for the Umeng community SDK's Topic: a community topic.
package com.umeng.comm.core.beans;

public class Topic extends BaseBean {
    public String name;
    public String desc;
    public String createTime;
    public String nextPage;
    public String icon;
    public boolean isFocused;
    public long fansCount;
    public long feedCount;
}
