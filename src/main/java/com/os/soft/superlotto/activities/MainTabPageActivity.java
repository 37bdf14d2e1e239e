/*
 * Main tabbed screen whose first tab shows ContentForecastActivity. On creation it starts an
 * update check and records the highest app version code seen in preferences. Half a second later
 * it may open ContentPromotionWebViewActivity for award or promotion extras, and it shows a
 * draw-notification dialog when launched with DrawnInfo. A back press asks for confirmation
 * through a dialog wired to OnExitListener instead of closing directly.
 */
package com.os.soft.superlotto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.pelrimex.common.context.AppContext;
import com.pelrimex.common.utils.DataUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.AwardInfo;
import com.os.soft.superlotto.beans.PromotionInfo;
import com.os.soft.superlotto.dialogs.OSDialogFactory;
import com.os.soft.superlotto.listeners.OnExitListener;
import com.umeng.update.UmengUpdateAgent;

public class MainTabPageActivity extends OSTitledLeftMenuBaseActivity {
	private final static String Key_VersionCode = "Main.VersionCode";
	private OnExitListener onExitListener;
	private long lastClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自动软件更新设置
		if (getParent() != null) {
			UmengUpdateAgent.update(getParent());
		} else {
			UmengUpdateAgent.update(this);
		}
		onExitListener = new OnExitListener(this);

		// 如果当前版本号比已保存的版本号高，就将新版本号写入配置文件
		int appVerCode = AppContext.getAppVersionCode();
		// With the default of 0, the first run always stores the current code. A lower code, such
		// as after a downgrade, leaves the stored value unchanged.
		int oldVersionCode = DataUtils.getPreference(Key_VersionCode, 0);
		if (appVerCode > oldVersionCode) {
			DataUtils.savePreference(Key_VersionCode, appVerCode);
		}

		// 查看是否有派奖或推广信息,若有,启动ContentPromotionWebViewActivity
		showPromotionActivity();
		// 由开奖通知打开时，弹出开奖提示框
		if (getIntent().hasExtra("DrawnInfo")) {
			OSDialogFactory.getInstance().createDialog(this, OSDialogFactory.DialogId.DrawnNotifyDialog, getIntent().getExtras());
		}
	}

	@Override
	protected Object initialTabView() {
		return ContentForecastActivity.class;
	}

	@Override
	public void onBackPressed() {
		// A press within 500 ms of the previous one is ignored, so only one confirm dialog opens.
		if (System.currentTimeMillis() - lastClick < 500) {
			return;
		}
		lastClick = System.currentTimeMillis();
		Bundle data = new Bundle();
		data.putString("notify_title", getString(R.string.common_exit));
		data.putString("notify_message", getString(R.string.msg_exit_confirm));
		OSDialogFactory.getInstance().createDialog(this, OSDialogFactory.DialogId.Confirm_Dialog, data, onExitListener);
	}

	private void showPromotionActivity() {
		Bundle bundle = this.getIntent().getExtras();

		// 派奖的网页
		if (haveAwardInfo(bundle)) {
			// Each launch waits 500 ms on a handler bound to the creating thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent promotionIntent = new Intent();
					promotionIntent.setClass(MainTabPageActivity.this, ContentPromotionWebViewActivity.class);
					promotionIntent.putExtras(bundle);
					startActivity(promotionIntent);
				}
			}, 500);
		} else if (havePromotionInfo(bundle)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent promotionIntent = new Intent();
					promotionIntent.setClass(MainTabPageActivity.this, ContentPromotionWebViewActivity.class);
					promotionIntent.putExtras(bundle);
					startActivity(promotionIntent);
				}
			}, 500);
		}
	}

	private boolean haveAwardInfo(Bundle bundle) {
		if (bundle != null && bundle.containsKey("AwardInfo")) {
			AwardInfo award = (AwardInfo) bundle.getSerializable("AwardInfo");
			// Award info qualifies only when the award flag is set and the URL is non-empty.
			if (award != null && award.getHaveAward() && !TextUtils.isEmpty(award.getUrl())) {
				return true;
			}
		}

		return false;
	}

	private boolean havePromotionInfo(Bundle bundle) {
		if (bundle != null && bundle.containsKey("PromotionInfo")) {
			PromotionInfo promotion = (PromotionInfo) bundle.getSerializable("PromotionInfo");
			if (promotion != null && !promotion.getAlreadyJoined()) {
				// A promotion qualifies only if it is not already joined and its id is non-empty
				// and differs from the id stored under promotion_preference.
				String lastId = DataUtils.getPreference("promotion_preference", "");
				if (!TextUtils.isEmpty(promotion.getId()) && !promotion.getId().equals(lastId)) {
					return true;
				}
			}
		}
		return false;
	}
}
