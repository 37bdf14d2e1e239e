/*
 * Binds a mobile number to the current user. The user enters a number, requests an SMS code, then
 * submits the number and the code. onCreate inflates the layout through getContentView, looks up
 * the views, formats them, wires the listeners, and prefills the number from the "cellphone"
 * intent extra. Both buttons check the number with verifyCellphoneNumber before sending any
 * request. A successful binding updates the cached user info, returns RESULT_OK and closes the
 * screen.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.osauth.pojo.User;
import com.os.soft.osauth.utils.ServerProxy;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.bo.UserBaseInfoBean;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.ButtonTimer;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;

/**
 * 绑定手机号码界面
 */
public class ContentBindingMobileActivity extends OSContentBaseActivity<Void, Void> {
	/**
	 * Intent extra key. When the caller supplies it, its string prefills the number field in
	 * onCreate.
	 */
	public static final String Key_Cellphone = "cellphone";
	private LinearLayout cellphoneContainer; // 手机容器
	private LinearLayout verifyCodeContainer;// 验证码容器
	private EditText edtCellphone;// 手机编辑框
	private EditText edtVerifyCode;// 验证码编辑框
	private Button btnVerifyCode;// 验证码按钮
	private Button btnBinding;// 绑定按钮
	private RelativeLayout baseContainer;// 对话框的基本布局
	/**
	 * Countdown on the verify-code button. It starts when a code is requested and is cleared on
	 * request failures, on a successful binding or an existing number, and in onDestroy.
	 */
	private ButtonTimer buttonTimer;
	private ProgressBar progressBar;

	@Override
	protected android.view.View getContentView() {
		return inflateView(R.layout.lt_page_bindingmobile);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.bingdingmobile);
		// The order matters: formatView and setEventListeners both dereference the fields findView
		// assigns, so running them first would throw a NullPointerException.
		findView();
		formatView();
		setEventListeners();
		// getExtras returns null when the screen is started without extras, hence the null check
		// before containsKey.
		Bundle bundle = getIntent().getExtras();
		if (bundle!= null && bundle.containsKey(Key_Cellphone))
			edtCellphone.setText(bundle.getString(Key_Cellphone));
	};

	private void findView() {
		cellphoneContainer = (LinearLayout) findViewById(R.id.bindingmobile_container_cellphone);
		verifyCodeContainer = (LinearLayout) findViewById(R.id.bindingmobile_container_verifycode);
		edtCellphone = (EditText) findViewById(R.id.bindingmobile_edtCellphone);
		edtVerifyCode = (EditText) findViewById(R.id.bindingmobile_edtVerifycode);
		btnVerifyCode = (Button) findViewById(R.id.bindingmobile_btnVerifyCode);
		btnBinding = (Button) findViewById(R.id.bindingmobile_btnBinding);
		baseContainer = (RelativeLayout) findViewById(R.id.bindingmobile_baseContainer);
		progressBar = (ProgressBar) findViewById(R.id.bindingmobile_progress);
	};

	/**
	 * Sizes use the app-wide margin and font size in pixels. The button margins are changed on its
	 * existing layout params, which must be MarginLayoutParams or the cast throws.
	 */
	private void formatView() {
		int defaultMargin = AppContext.getDefaultMargin();
		int fontSize = AppContext.getContentFontSize();
		cellphoneContainer.setPadding(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
		((MarginLayoutParams) btnBinding.getLayoutParams()).topMargin = defaultMargin;
		((MarginLayoutParams) btnBinding.getLayoutParams()).leftMargin = defaultMargin;
		((MarginLayoutParams) btnBinding.getLayoutParams()).rightMargin = defaultMargin;
		btnBinding.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		LayoutUtils.formatHighlightButton(this, btnBinding);
		LayoutUtils.formatEditRightButton(this, btnVerifyCode);
		edtCellphone.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		edtVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		edtCellphone.setPadding(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
		edtVerifyCode.setPadding(defaultMargin, defaultMargin, defaultMargin, defaultMargin);

		formatContainer(verifyCodeContainer);
		edtCellphone.setFocusable(true);
		edtCellphone.requestFocus();
		edtCellphone.setFocusableInTouchMode(true);
		// The timer is created here, so the click listeners and onDestroy depend on formatView
		// having run during onCreate.
		buttonTimer = new ButtonTimer(btnVerifyCode);
		buttonTimer.setTextbefore(getString(R.string.bindingmobile_msg_send_verifyCode));
		LayoutUtils.formatProgressBar(this, progressBar);
	};

	/**
	 * Only direct EditText children get the font size and margins. Other children and nested
	 * EditTexts are left as laid out.
	 */
	private void formatContainer(LinearLayout container) {
		int defaultMargin = AppContext.getDefaultMargin();
		int fontSize = AppContext.getContentFontSize();
		for (int i = 0; i < container.getChildCount(); i++) {
			View view = container.getChildAt(i);
			if (view instanceof EditText) {
				((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				((MarginLayoutParams) view.getLayoutParams()).setMargins(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
			}
		}
	};

	private void setEventListeners() {
		btnBinding.setOnClickListener(new OnClickListener() {
			// Each listener keeps its own timestamp. A click within 800 ms of the last accepted
			// click is dropped and does not move the timestamp. For example, with clicks at 1000,
			// 1500 and 1900 ms, the second is dropped (500 < 800) and the third is accepted (900 ≥
			// 800).
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800)
					return;
				else
					lastClick = System.currentTimeMillis();
				progressBar.setVisibility(View.VISIBLE);
				if (!verifyCellphoneNumber()) {
					return;
				} else if (TextUtils.isEmpty(edtVerifyCode.getText())) {
					AndroidUtils.Toast(getString(R.string.bindingmobile_msg_emptyVerifyCode));
				} else {
					String cellPhoneNo = edtCellphone.getText().toString();
					String verfyCode = edtVerifyCode.getText().toString();
					// The typed number and code are sent together, and the reply's code picks the
					// branch below.
					OnlineDataManager.bindCellphone(cellPhoneNo, verfyCode, new Listener<OSResponse<String>>() {

						@Override
						public void onResponse(OSResponse<String> response) {
							if (response != null) {
								switch (response.getCode()) {
								// The entered number and a verified flag are written into the
								// cached user info before RESULT_OK is reported to the calling
								// screen.
								case Success:
									buttonTimer.clearTimer();
									User userBaseInfo = UserBaseInfoBean.getUserBaseInfo();
									userBaseInfo.setCellphone(edtCellphone.getText().toString());
									userBaseInfo.setVerified(true);
									UserBaseInfoBean.updateUserBaseInfo(userBaseInfo);
									AndroidUtils.Toast(getString(R.string.bindingmobile_msg_bind_success));
									setResult(RESULT_OK);
									finish();
									break;
								case CellPhoneExist:
									AndroidUtils.Toast(R.string.bindingmobile_msg_existMobile);
									buttonTimer.clearTimer();
									break;
								// For both code errors only a message is shown and the countdown
								// keeps running, so another code can be typed without requesting a
								// new SMS.
								case SMSCodeInvalid:
									AndroidUtils.Toast(R.string.msg_register_verifyCode_error);
									break;
								case SMSCodeError:
									AndroidUtils.Toast(R.string.msg_register_verifyCode_input_error);
									break;
								default:
									AndroidUtils.Toast(getString(R.string.msg_common_net_error));
									break;
								}
							}
							// The progress bar is hidden after any reply, including a null one.
							progressBar.setVisibility(View.GONE);
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							AndroidUtils.Toast(getString(R.string.msg_common_net_error));
							progressBar.setVisibility(View.GONE);
						}
					});
				}
			}

		});
		btnVerifyCode.setOnClickListener(new OnClickListener() {
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick < 800)
					return;
				else
					lastClick = System.currentTimeMillis();
				if (!verifyCellphoneNumber()) {
					return;
				} else {
					// The countdown starts before the reply arrives, and the failure branches
					// below reset it so the button can be used again.
					buttonTimer.StartTimer();
					ServerProxy.getVerifyCodeAuthorized(edtCellphone.getText().toString(), new Listener<OSResponse<String>>() {

						@Override
						public void onResponse(OSResponse<String> response) {
							if (response != null) {
								switch (response.getCode()) {
								// Success keeps the countdown running until it ends by itself.
								case Success:
									break;
								case NormalError:// 失败
									AndroidUtils.Toast(getString(R.string.page_register_get_verifyCode_fail));
									buttonTimer.clearTimer();
									break;
								case CellPhoneExist:
									AndroidUtils.Toast(R.string.bindingmobile_msg_existMobile);
									buttonTimer.clearTimer();
									break;
								default:
									AndroidUtils.Toast(getString(R.string.msg_common_net_error));
									buttonTimer.clearTimer();
									break;

								}

							}
						}

					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A transport error shows a message but leaves the countdown running.
							AndroidUtils.Toast(getString(R.string.msg_common_net_error));
						}

					});
				}

			}
		});
		baseContainer.setOnClickListener(new OnClickListener() {

			// The input manager is fetched once, when the listener is created.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			@Override
			public void onClick(View v) {
				// Tapping the background hides the keyboard. Any view's window token works here
				// because all the views share this window.
				if (imm.isActive())
					imm.hideSoftInputFromWindow(btnBinding.getWindowToken(), 0);
			}
		});

	};

	/**
	 * The number is accepted only when it is a 1 followed by exactly ten digits: "10000000000"
	 * passes, while "20000000000" or a ten-digit entry fails. A message is shown for an empty or
	 * malformed number before returning false.
	 */
	private boolean verifyCellphoneNumber() {
		if (TextUtils.isEmpty(edtCellphone.getText())) {
			AndroidUtils.Toast(getString(R.string.bindingmobile_msg_emptyMobile));
			return false;
		} else if (!edtCellphone.getText().toString().matches("^1\\d{10}$")) {
			AndroidUtils.Toast(getString(R.string.bindingmobile_msg_wrongMobile));
			return false;
		} else
			return true;
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown when the screen is destroyed.
		buttonTimer.clearTimer();
	};

	@Override
	protected boolean isLoaderEnabled() {
		// This hook and the two below return false to the base activity, turning off the loader,
		// the left logo and the right button.
		return false;
	}
	@Override
	protected boolean displayLeftLogo() {
		  
		return false;
	}

	@Override
	protected boolean displayRightButton() {
		 
		return false;
	}

	

}
