// Stand-in for the Umeng socialize SDK's e-mail share content.
package com.umeng.socialize.media;

public class MailShareContent extends BaseShareContent {

    public MailShareContent(UMImage image) {
        setShareImage(image);
    }
}
