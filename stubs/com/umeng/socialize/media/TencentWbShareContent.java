// Stand-in for the Umeng socialize SDK's Tencent Weibo share content.
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
