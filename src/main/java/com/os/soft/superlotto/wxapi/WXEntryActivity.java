/*
 * Empty activity that takes all of its behavior from WXCallbackActivity and declares no members of
 * its own.
 */
package com.os.soft.superlotto.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
