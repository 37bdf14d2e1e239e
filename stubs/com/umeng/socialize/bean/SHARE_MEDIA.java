// Stand-in for the Umeng socialize SDK's platform enum (the platforms the app names).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA, TENCENT, QZONE, EMAIL, SMS
}
