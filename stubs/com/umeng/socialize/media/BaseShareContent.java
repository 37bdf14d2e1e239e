// Stand-in for the Umeng socialize SDK's BaseShareContent, the base of the per-platform share contents.
package com.umeng.socialize.media;

public class BaseShareContent {

    private String title;

    private String shareContent;

    private String targetUrl;

    private UMImage image;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage image) {
        this.image = image;
    }

    public void setShareMedia(UMImage image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": title=" + title + ", content=" + shareContent + ", url=" + targetUrl
                + ", image=" + image;
    }
}
