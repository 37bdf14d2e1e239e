/*
 * First step of user registration. The screen takes a cellphone number, checks it, and requests a
 * verification code with the CellphoneNotExist verify type. On success it opens
 * ContentRegisterSubmitActivity and waits for its result. onCreate finds the views, formats them,
 * then attaches the click handler. The handler throttles clicks, checks the network, validates
 * input, shows a spinner and dispatches on the response code. When the submit screen returns
 * RESULT_OK for requestRegistCode, this screen returns RESULT_OK to its own caller and finishes.
 */
package com.os.soft.superlotto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.osauth.context.Enums;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;

/**
 * 用户注册页面
 * 
 */
public class ContentRegisterActivity extends OSContentBaseActivity<Void, Void> {


	private EditText account;

	private Button btnGetVerifyCode;

	private LinearLayout accountContainer;

	private ProgressBar regist_progressBar;

	/**
	 * Request code given to changeActivity and compared in onActivityResult; both must use this
	 * same value or a successful registration would not close this screen.
	 */
	private int requestRegistCode = 1;

	/**
	 * Bundle key under which the entered number is handed to ContentRegisterSubmitActivity.
	 */
	public static final String CELLPHONE_NUMBER = "cellphone_number";

	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}

	@Override
	protected boolean displayRightButton() {
		return false;
	}

	@Override
	protected boolean displayLeftLogo() {
		return false;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_register);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.register);
		// Order matters: formatViews and setEventListener use the fields assigned by findViews, so
		// calling them earlier would touch null references.
		findViews();
		formatViews();
		setEventListener();
	}

	private void findViews() {
		this.account = (EditText) this.findViewById(R.id.register_account_edt);
		this.btnGetVerifyCode = (Button) this
				.findViewById(R.id.register_btnGetVerifyCode);
		this.accountContainer = (LinearLayout) this
				.findViewById(R.id.register_container_userInfor_account);
		this.regist_progressBar = (ProgressBar)this
				.findViewById(R.id.regist_progressBar);
	}

	private void formatViews() {
		int margin = AppContext.getDefaultMargin();
		int bigMargin = AppContext.getBigMargin();
		int fontSize = AppContext.getContentFontSize();

		// The params object is modified in place, and the same variable is then reused for the
		// button's params.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.accountContainer
				.getLayoutParams();
		params.topMargin = margin;

		this.account.setPadding(margin, margin, margin, margin);

		params = (ViewGroup.MarginLayoutParams) this.btnGetVerifyCode.getLayoutParams();
		params.topMargin = bigMargin;
		params.leftMargin = margin;
		params.rightMargin = margin;
		// COMPLEX_UNIT_PX makes the AppContext font size count as raw pixels rather than scaled
		// sp.
		this.btnGetVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		this.formatContainer(this.accountContainer);
		LayoutUtils.formatHighlightButton(this, this.btnGetVerifyCode);
		LayoutUtils.formatProgressBar(this, this.regist_progressBar);
	}

	private void formatContainer(LinearLayout container) {
		int margin = AppContext.getDefaultMargin();
		int fontSize = AppContext.getContentFontSize();

		container.setPadding(margin, margin, margin, margin);
		for (int i = 0; i < container.getChildCount(); i++) {
			View view = container.getChildAt(i);
			// EditText is a subclass of TextView, so it must be tested first; otherwise input
			// fields would also get the text_dark color.
			if (view instanceof EditText) {
				((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						fontSize);
			} else if (view instanceof TextView) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						fontSize);
				((TextView) view).setTextColor(this.getResources().getColor(
						R.color.text_dark));
			}
		}
	}

	private void setEventListener() {
		this.btnGetVerifyCode.setOnClickListener(new View.OnClickListener() {
			
			// Timestamp of the last accepted click, kept per listener; starting at 0 lets the
			// first click through.
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				
				// Drops clicks within 500 ms of the last accepted one, e.g. last at 1000 ms, click
				// at 1300 ms gives 300 < 500 and returns; rejected clicks do not move lastClick.
				if ((System.currentTimeMillis() - lastClick) < 500) {
					return;
				}
				
				lastClick = System.currentTimeMillis();
				
				// 网络检测
				if (!AppContext.isNetworkOk()) {
					AndroidUtils.Toast(R.string.msg_common_net_error);
					return;
				}
				String message = validate();
				if (!TextUtils.isEmpty(message)) {
					AndroidUtils.Toast(message);
					return;
				}
				// Shown before the request; both the response and the error listener hide it
				// again.
				regist_progressBar.setVisibility(View.VISIBLE);
				OnlineDataManager.getVerifyCode(account.getText().toString(),
						Enums.CellphoneVerifyType.CellphoneNotExist,
						new Response.Listener<OSResponse<String>>() {

							@Override
							public void onResponse(OSResponse<String> response) {
								// A null response skips the switch, but the progress bar below is
								// still hidden.
								if (response != null) {
									switch (response.getCode()) {
									case Success:
										// 请求成功
										Bundle bundle = new Bundle();
										// The number is read from the field again at response
										// time, so an edit made while waiting is what gets passed
										// on.
										bundle.putString(CELLPHONE_NUMBER,
												account.getText().toString());
										ActivityUtils
												.changeActivity(
														ContentRegisterActivity.this,
														ContentRegisterSubmitActivity.class,
														bundle,
														requestRegistCode);
										break;
									case CellPhoneExist:
										// 手机已经註冊
										AndroidUtils.Toast(R.string.msg_register_registered);
										break;
									case NormalError:
										// 获取验证码失败
										AndroidUtils
												.Toast(getString(R.string.page_register_get_verifyCode_fail));
										break;
									// Any code not handled above is reported with the generic
									// network error message.
									default:
										// 1. 未经检测的错误类型
										// 2. 网络错误
										AndroidUtils
												.Toast(getString(R.string.msg_common_net_error));
										break;
									}
								}
								regist_progressBar.setVisibility(View.GONE);
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								AndroidUtils
										.Toast(getString(R.string.msg_common_net_error));
								regist_progressBar.setVisibility(View.GONE);
							}
						});
			}
		});
	}

	private String validate() {
		String message = null;
		// Returns null when the input is acceptable. An empty field is checked before the pattern,
		// which requires exactly 11 digits starting with 1: 12345678901 passes, while 1234567890
		// (10 digits) fails.
		if (TextUtils.isEmpty(this.account.getText())) {
			message = this.getString(R.string.msg_emptyAccount);
		} else if (!this.account.getText().toString().matches("^1\\d{10}$")) {
			// 手机号码不合法,无法继续进行
			message = this.getString(R.string.msg_wrong_account);
		}
		return message;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for requestRegistCode closes this screen; cancelling the submit screen
		// leaves the user here to retry.
		if (resultCode == RESULT_OK) {
			if (requestCode == this.requestRegistCode) {
				// 注册成功
				this.setResult(RESULT_OK);
				this.finish();
			}
		}
	}
}
