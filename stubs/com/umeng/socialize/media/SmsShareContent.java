// Stand-in for the Umeng socialize SDK's SMS share content.
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
