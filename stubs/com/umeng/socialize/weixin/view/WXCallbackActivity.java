// Stand-in for the Umeng socialize SDK's WXCallbackActivity, the page the WeChat client calls back; there
// is no WeChat client here, so it is a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
