/*
 * Runs a screen that either sets a first password or changes an existing one, depending on whether
 * the cached user already holds a password. onCreate reads that state once into isPasswordEmpty,
 * then finds the views, formats them, wires the button and finally adjusts the views for the
 * chosen mode. A button click is debounced, checks the network, runs validate() and then sends
 * either a set request or a change request through OnlineDataManager. The Volley callbacks hide
 * the progress bar, show a toast and, on success, close the screen with RESULT_OK.
 */
package com.os.soft.superlotto.activities;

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
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.http.context.Enums;
import com.os.soft.osauth.pojo.User;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.bo.UserBaseInfoBean;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;

public class ContentChangePasswordActivity extends OSContentBaseActivity<Void, Void>{
	
	private LinearLayout container;
	private LinearLayout originalContainer;
	private EditText edtOriginalPassword;
	private LinearLayout newPassWordContainer;
	private EditText edtNewPassword;
	private LinearLayout confirmPassWordContainer;
	private EditText edtConfirmPassWord;
	private Button btnChangePassword;
	private TextView txtNewPassword;
	private ProgressBar progressBar;
	
	/**
	 * True when the cached user has no password. This selects set mode over change mode for the
	 * title, the visible fields, the validation rules and the server call. It is written only in
	 * onCreate, before any view work starts.
	 */
	private boolean isPasswordEmpty = true;
	
	@Override
	protected boolean isLoaderEnabled() {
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
	
	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_changepassword);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mode is decided from the locally cached user, not from the server, so it reflects
		// whatever the last successful set or update stored there.
		isPasswordEmpty = AlgorithmicUtils.isEmpty(UserBaseInfoBean.getUserBaseInfo().getPassword());
		if(isPasswordEmpty){
			setTitle(R.string.page_setPassWord);
		}else{
			setTitle(R.string.page_changePassWord);
		}
		// findViews must run first because the three later steps use the fields it assigns.
		// populateData runs last so that its set-mode padding on the new-password row replaces the
		// padding formatViews applied.
		findViews();
		formatViews();
		setEventListeners();
		populateData();
		
	}
	
	/**
	 * Applies the app-wide padding, margin and edit-text font size. Each row's first child is
	 * resized as a TextView label only when the row has children, so an empty row is skipped
	 * instead of failing on getChildAt(0).
	 */
	private void formatViews(){
		int padding = AppContext.getDefaultPadding();
		int margin = AppContext.getDefaultMargin();
		int fontSize = AppContext.getEdtFontSize();
		/*——————————————————-----------------布局设置————————————————------------——*/
		((ViewGroup.MarginLayoutParams)container.getLayoutParams()).topMargin = margin;
		// Each row is indented by twice the default padding on the left, with the default margin
		// above and below and no right padding.
		originalContainer.setPadding(padding*2, margin, 0, margin);
		newPassWordContainer.setPadding(padding*2, margin, 0, margin);
		confirmPassWordContainer.setPadding(padding*2, margin, 0, margin);
		
		((ViewGroup.MarginLayoutParams)originalContainer.getLayoutParams()).setMargins(margin, 0, margin, margin);
		((ViewGroup.MarginLayoutParams)newPassWordContainer.getLayoutParams()).setMargins(margin, 0, margin, margin);
		((ViewGroup.MarginLayoutParams)confirmPassWordContainer.getLayoutParams()).setMargins(margin, 0, margin, margin);
		/*——————————————————-----------------Text字体大小设置————————————————------------——*/
		if(originalContainer.getChildCount() > 0)
			((TextView)originalContainer.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		if(newPassWordContainer.getChildCount() > 0)
			((TextView)newPassWordContainer.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		if(confirmPassWordContainer.getChildCount() > 0)
			((TextView)confirmPassWordContainer.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		/*——————————————————-----------------输入框大小字体设置————————————————------------——*/
		edtOriginalPassword.setPadding(margin,0,margin,0);
		edtOriginalPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		edtNewPassword.setPadding(margin,0,0,0);
		edtNewPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		edtConfirmPassWord.setPadding(margin,0,margin,0);
		edtConfirmPassWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		LayoutUtils.formatHighlightButton(this, btnChangePassword);
		((ViewGroup.MarginLayoutParams)btnChangePassword.getLayoutParams()).topMargin = margin;
		((ViewGroup.MarginLayoutParams)btnChangePassword.getLayoutParams()).leftMargin = margin;
		((ViewGroup.MarginLayoutParams)btnChangePassword.getLayoutParams()).rightMargin = margin;
		
		LayoutUtils.formatProgressBar(this, progressBar);
	}
	
	private void setEventListeners(){
		// lastClick belongs to this single listener instance, so the debounce applies to this
		// button only. It starts at 0, which lets the first click through.
		btnChangePassword.setOnClickListener(new View.OnClickListener() {
			private long lastClick = 0;
			@Override
			public void onClick(View view) {
				// A click within 500 ms of the last accepted click is ignored. For example, with
				// accepted clicks at t=1000, a click at t=1300 is dropped (300 < 500) and one at
				// t=1600 passes (600). lastClick is updated before the network and validation
				// checks, so a click that is then rejected still starts a new 500 ms window.
				if(System.currentTimeMillis() - lastClick < 500) return;
				lastClick = System.currentTimeMillis();
				
				if(!AppContext.isNetworkOk()){
					AndroidUtils.Toast(R.string.msg_common_net_error);
					return ;
				}
				// validate() returns null when every check passes and a message otherwise.
				// TextUtils.isEmpty treats both null and "" as passing.
				String message = validate();
				if(!TextUtils.isEmpty(message)){
					AndroidUtils.Toast(message);
					return ;
				}
				final String newPassword = edtNewPassword.getText().toString();
				final String newConfirmedPassword = edtConfirmPassWord.getText().toString();
				// In set mode only the new password is sent. The progress bar stays visible until
				// one of the two callbacks hides it.
				if(isPasswordEmpty){//设置密码
					progressBar.setVisibility(View.VISIBLE);
					OnlineDataManager.setPassword(newPassword,
							new Response.Listener<OSResponse<String>>() {
								@Override
								public void onResponse(OSResponse<String> response) {
									progressBar.setVisibility(View.GONE);
									// On success the cached user gets a string resource
									// placeholder as its password instead of the typed value. This
									// marks that a password now exists without keeping the real
									// one locally.
									if(response.getCode() == Enums.ResultCodes.Success){
										User user = UserBaseInfoBean.getUserBaseInfo();
										user.setPassword(getResources().getString(R.string.page_myspace_password_placeholder));
										UserBaseInfoBean.updateUserBaseInfo(user);
										AndroidUtils.Toast(R.string.msg_result_successSetPassword);
										setResult(RESULT_OK);
										finish();
									}else{
										// Any result code other than Success gets the generic
										// network error message.
										AndroidUtils.Toast(R.string.msg_common_net_error);
									}
								}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							progressBar.setVisibility(View.GONE);
							AndroidUtils.Toast(R.string.msg_common_net_error);
							return;
						}
					});
				}else{
					// In change mode the original, new and confirmed passwords are all sent to the
					// server.
					OnlineDataManager.modifyPassword(
							edtOriginalPassword.getText().toString(),
							newPassword,
							newConfirmedPassword,
							new Response.Listener<OSResponse<String>>() {
								@Override
								public void onResponse(OSResponse<String> response) {
									progressBar.setVisibility(View.GONE);
									if(response.getCode() == Enums.ResultCodes.Success){
										AndroidUtils.Toast(R.string.msg_result_successSetPassword);
										setResult(RESULT_OK);
										finish();
									}else if(response.getCode() == Enums.ResultCodes.PasswordError){
										AndroidUtils.Toast(R.string.msg_password_error);
									}else{
										AndroidUtils.Toast(R.string.msg_common_net_error);
									}
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError volleyError) {
									// A transport-level failure hides the progress bar and shows
									// the same network error message as a non-success result code.
									progressBar.setVisibility(View.GONE);
									AndroidUtils.Toast(R.string.msg_common_net_error);
									return;
								}
							});
				}
			}
		});
	}
	
	/**
	 * Sets the fields per mode. Change mode focuses the original-password field. Set mode hides
	 * that row, relabels the button and the new-password label, and gives the new-password row a
	 * right padding as well.
	 */
	private void populateData(){
		int margin = AppContext.getDefaultMargin();
		if(!isPasswordEmpty){
			edtOriginalPassword.setFocusable(true);
			edtOriginalPassword.requestFocus();
			edtOriginalPassword.setFocusableInTouchMode(true);
		}else{
			originalContainer.setVisibility(View.GONE);
			btnChangePassword.setText(R.string.page_changePassword_btnSetPassword);
			txtNewPassword.setText(R.string.page_changePassword_textViewPassword);
			newPassWordContainer.setPadding(AppContext.getDefaultPadding()*2, margin, margin, margin);
			edtNewPassword.setFocusable(true);
			edtNewPassword.requestFocus();
			edtNewPassword.setFocusableInTouchMode(true);
		}
	}
	
	/**
	 * Checks run in a fixed order, and the first failure returns its message. Empty checks come
	 * first, then format, then equality, so a blank field is reported as empty rather than
	 * malformed. Set mode and change mode use different message strings for the same kinds of
	 * failure.
	 */
	private String validate() {
		//original password
		if(!isPasswordEmpty && TextUtils.isEmpty(edtOriginalPassword.getText())){
			return getString(R.string.msg_changePassword_emptyOriginalPassword);
		}
		
		// set new PassWord
		if (TextUtils.isEmpty(edtNewPassword.getText())) {
			return getString(R.string.msg_changePassword_emptyNewPassword);
		}
		// confirm new passWord
		if (TextUtils.isEmpty(edtConfirmPassWord.getText())) {
			return getString(R.string.msg_changePassword_emptyConfirmPassword);
		}
		// original password
		if (!isPasswordEmpty &&
				!edtOriginalPassword.getText().toString()
				.matches("^[0-9a-zA-Z_]{6,20}$")) {
			return getString(R.string.msg_changePassword_wrong_OriginalPassword);
		}
		// set new password
		if (isPasswordEmpty &&
				!edtNewPassword.getText().toString().matches("^[0-9a-zA-Z_]{6,20}$")) {
			return getString(R.string.msg_register_wrong_passWord);
		}
		// new password
		if (!isPasswordEmpty &&
				!edtNewPassword.getText().toString()
				.matches("^[0-9a-zA-Z_]{6,20}$")) {
			return getString(R.string.msg_changePassword_wrong_NewPassword);
		}
		//两次密码不一样
		if(!isPasswordEmpty &&
				!edtNewPassword.getText().toString().equals(edtConfirmPassWord.getText().toString()))
			return getString(R.string.msg_changePassword_wrong_passwordNotEqual);
		//设置密码，新密码和确认密码不一样
		if(isPasswordEmpty &&
				!edtNewPassword.getText().toString().equals(edtConfirmPassWord.getText().toString()))
			return getString(R.string.msg_register_wrong_ConfirmPassWord);
		
		
		// Null signals success to the click handler.
		return null;
	}
	
	/**
	 * Each ID must exist in lt_page_changepassword with the type it is cast to, or the cast fails
	 * at startup.
	 */
	private void findViews(){
		container = (LinearLayout)findViewById(R.id.changePassword_container);
		originalContainer = (LinearLayout)findViewById(R.id.changePassword_container_originalPassword);
		newPassWordContainer = (LinearLayout)findViewById(R.id.changePassword_container_newPassword);
		confirmPassWordContainer = (LinearLayout)findViewById(R.id.changePassword_container_confirmPassword);
		edtOriginalPassword = (EditText)findViewById(R.id.changePassword_editTextOriginalPassword);
		edtNewPassword = (EditText)findViewById(R.id.changePassword_editTextNewPassWord);
		edtConfirmPassWord = (EditText)findViewById(R.id.changePassword_editTextConfirmPassWord);
		btnChangePassword = (Button)findViewById(R.id.changePassword_btnChangePassword);
		txtNewPassword = (TextView)findViewById(R.id.changePassword_textViewNewPassWord);
		progressBar = (ProgressBar)findViewById(R.id.changePassword_item_progressBar);
	}

}
