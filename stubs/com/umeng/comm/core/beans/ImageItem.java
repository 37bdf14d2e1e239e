// Stand-in for the Umeng community SDK's ImageItem: the URLs of one feed image.
package com.umeng.comm.core.beans;

public class ImageItem extends BaseBean {
    public String thumbnail;
    public String middleImageUrl;
    public String originImageUrl;
}
