/*
 * Base activity that shows the status bar, attaches a toast handler for push messages when feature
 * 100 is available, and closes with a slide transition on back.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.view.WindowManager;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.features.LtPushMessageFeature;

/**
 * 基础Activity类
 */
public abstract class OSTotalBaseActivity extends AbstractBaseActivity {

	@Override
	public int getStartAnimation() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initialPushFeature();
	}

	/**
	 * 这里可以进行PUSH功能的相关定制
	 */
	private void initialPushFeature() {
		// A null result is skipped, so no handler is set.
		LtPushMessageFeature pushMessageFeature=(LtPushMessageFeature)getFeature(100);
		if(pushMessageFeature!=null){
			pushMessageFeature.setPushMessageHandler(new LtPushMessageFeature.PushMessageHandler() {
				
				@Override
				public void handleMessage(String msgKey, String message) {
					AndroidUtils.Toast("Key:"+msgKey+"\r\nMessage:"+message);
				}
			});
		}
	}

	/**
	 * 关闭当前Activity并返回上一个Activity
	 */
	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so the closing uses these slide animations instead of the
		// default transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	};
}
