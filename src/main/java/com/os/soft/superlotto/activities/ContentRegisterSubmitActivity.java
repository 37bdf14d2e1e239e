/*
 * Runs the second step of phone registration. It takes the phone number passed by the launching
 * screen, collects the SMS verify code and a password, and submits all three to register the
 * account. onCreate reads the number and the label strings, then calls findViews, formatViews and
 * setEventListener in that order, because the later two use the views found by the first. A
 * ButtonTimer on the verify-code button starts during formatting, restarts on each resend, and is
 * cleared on failed replies, on registration outcomes and in onDestroy. A successful registration
 * stores the returned user, sets RESULT_OK and closes the screen.
 */
package com.os.soft.superlotto.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.osauth.context.Enums;
import com.os.soft.osauth.pojo.User;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.bo.UserBaseInfoBean;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.ButtonTimer;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;

public class ContentRegisterSubmitActivity extends OSContentBaseActivity<Void, Void> {
	
	/**
	 * Prefix for the info line; formatViews appends cellphoneNumber to it, so the line reads this
	 * text followed by the number.
	 */
	private static String CELLPHONE_INFO = "验证码已发送到手机  ";
	
	private EditText edtVerifyCode;
	private EditText edtPassword;
	private Button btnVerifyCode;
	private Button btnPassword;
    private Button btnRegister;
    
    private LinearLayout verifyCodeContainer;
    private LinearLayout passwordContainer;
    private LinearLayout cellphoneInfoContainer;
    
    private ProgressBar regist_progressBar;
    
    private ButtonTimer buttonTimer;
    
    /**
     * Labels for the password toggle button, loaded in onCreate: show_pwd is shown while the
     * password is masked and hide_pwd while it is visible.
     */
    private String show_pwd = "";
    private String hide_pwd = "";
    /**
     * Filled in onCreate from the "cellphone_number" extra and sent with both the verify-code
     * request and the register request; validate rejects it when empty.
     */
    private String cellphoneNumber = "";
    
    /**
     * Mirrors the input type of edtPassword; false matches the masked password type set in
     * formatViews, and the toggle listener flips it together with the input type.
     */
    private boolean pwdVisible = false;
    
    
    private TextView cellphoneInfo;
    
	@Override
	protected View getContentView() {
		// findViews looks up its ids in this layout.
		return inflateView(R.layout.lt_page_register_submit);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.register);
        
        show_pwd = getString(R.string.page_register_password_text);
        hide_pwd = getString(R.string.page_register_password_text_hide);

        // The extras bundle is read directly, so the starting intent is expected to carry extras
        // with this key.
        cellphoneNumber = getIntent().getExtras().getString("cellphone_number");
        
        // Order matters: formatViews and setEventListener both dereference the fields assigned
        // here.
        findViews();
        
        formatViews();
        
        setEventListener();
        
    }
	
	/**
	 * 查找视图
	 */
	private void findViews(){
		
		
		cellphoneInfo = (TextView) findViewById(R.id.register2_cellphoneInfoText);
		
		edtVerifyCode = (EditText) findViewById(R.id.register2_verifyCode_edt);
		edtPassword = (EditText) findViewById(R.id.register2_password_edt);
		
		btnVerifyCode = (Button) findViewById(R.id.register2_btnVerifyCode);
		btnPassword = (Button) findViewById(R.id.register2_btnPassword);
		
		btnRegister = (Button)findViewById(R.id.register2_btnRegist);
		
		verifyCodeContainer =(LinearLayout) findViewById(R.id.register2_container_verifyCode);
		passwordContainer = (LinearLayout) findViewById(R.id.register2_container_password);
		
		cellphoneInfoContainer = (LinearLayout)findViewById(R.id.register2_container_cellphoneInfo);
		
		regist_progressBar = (ProgressBar) findViewById(R.id.regist2_progressBar);
	}
	
	/**
	 * 格式化样式
	 */
	private void formatViews(){
		
		int defaultMargin = AppContext.getDefaultMargin();
		int bigMargin = AppContext.getBigMargin();
		
		int contentFontSize = AppContext.getContentFontSize();
		
		// cellphoneNumber is already set in onCreate, so the number appears in the text.
		cellphoneInfo.setText(CELLPHONE_INFO + this.cellphoneNumber);
		cellphoneInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
		
		edtVerifyCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
		
		edtPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
		// Starts masked, consistent with pwdVisible being false and the toggle label defaulting to
		// show.
		edtPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Setting a password input type can switch the field to a monospace font; resetting to the
		// default keeps its look the same as the other fields, and the toggle does the same in
		// both branches.
		edtPassword.setTypeface(Typeface.DEFAULT);
		
		((MarginLayoutParams)verifyCodeContainer.getLayoutParams()).topMargin = defaultMargin;

		((MarginLayoutParams)cellphoneInfoContainer.getLayoutParams()).topMargin = defaultMargin;
		((MarginLayoutParams)cellphoneInfoContainer.getLayoutParams()).bottomMargin = defaultMargin;
		
		((MarginLayoutParams)btnRegister.getLayoutParams()).topMargin = bigMargin;
		((MarginLayoutParams)btnRegister.getLayoutParams()).leftMargin = defaultMargin;
		((MarginLayoutParams)btnRegister.getLayoutParams()).rightMargin = defaultMargin;
		
		btnRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentFontSize);
		
		// Applied to both input rows, so their margins, edit text size and height stay identical.
		formatContainer(verifyCodeContainer);
		formatContainer(passwordContainer);
		
		LayoutUtils.formatHighlightButton(this, this.btnRegister);
		
		LayoutUtils.formatEditRightButton(this, btnVerifyCode);
		LayoutUtils.formatEditRightButton(this, btnPassword);
		
		((MarginLayoutParams)this.cellphoneInfo.getLayoutParams()).setMargins(defaultMargin, 0, defaultMargin, 0);
		
		// ScreenAdapter scales these design units to the current screen; both side buttons get the
		// same width, and height 61 matches the EditText height set in formatContainer so each row
		// lines up.
		int buttonWidth = ScreenAdapter.getInstance().ComputeWidth(220);
		this.btnVerifyCode.setWidth(buttonWidth);
		this.btnPassword.setWidth(buttonWidth);
		
		((MarginLayoutParams)this.btnVerifyCode.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeHeight(61);
		((MarginLayoutParams)this.btnPassword.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeHeight(61);
		
		int rightpadding = ScreenAdapter.getInstance().ComputeWidth(2);
		((MarginLayoutParams)this.btnVerifyCode.getLayoutParams()).rightMargin = rightpadding;
		((MarginLayoutParams)this.btnPassword.getLayoutParams()).rightMargin = rightpadding;

		// The countdown begins here, before any click, so the verify-code button starts out timed;
		// the click handler restarts it and failure branches clear it.
		this.buttonTimer = new ButtonTimer(btnVerifyCode);
		this.buttonTimer.StartTimer();
		
		// Styles the spinner that the register callbacks show and hide.
		LayoutUtils.formatProgressBar(this, this.regist_progressBar);
	}
	
	/**
	 * Sets a left and a bottom margin on the row and resizes only its direct EditText children;
	 * buttons and nested views are skipped, the side buttons being styled separately in
	 * formatViews.
	 */
	private void formatContainer(LinearLayout container){
		
		int defaultMargin = AppContext.getDefaultMargin();
		// The font size is derived from screen width, not from AppContext.getContentFontSize, so
		// these fields scale with width.
		int defaultFontSize = ScreenAdapter.getInstance().ComputeWidth(16);
		
		((MarginLayoutParams)container.getLayoutParams()).setMargins(defaultMargin, 0, 0, defaultMargin);
		
		for(int i=0; i <container.getChildCount(); i++){
			View objView = container.getChildAt(i);
			if(objView instanceof EditText){
				((EditText)objView).setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
                ((MarginLayoutParams)objView.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeHeight(61);
                
                objView.setPadding(defaultMargin, 0, defaultMargin, 0);
			}
		}
	}
	
	private void setEventListener(){
		
        btnRegister.setOnClickListener(new OnClickListener() {
        	// Debounce state kept per listener instance. Clicks at 1000 ms and 1300 ms: 300 < 500,
        	// so the second is ignored. The first ever click passes because lastClick starts at 0.
        	private long lastClick = 0;
            @Override
            public void onClick(View arg0) {
            	
            	if(System.currentTimeMillis() - lastClick < 500){
            		return;
            	}
            	
            	lastClick = System.currentTimeMillis();
            	
            	// The network is checked before input validation, so with no connection only the
            	// network message shows.
            	if(!AppContext.isNetworkOk()){
            		AndroidUtils.Toast(R.string.msg_common_net_error);
            		return;
            	}
            	
            	// validate returns null when all checks pass; TextUtils.isEmpty treats null as
            	// empty, so the request proceeds.
            	String errorMsg = validate();
            	if(!TextUtils.isEmpty(errorMsg)){
            		AndroidUtils.Toast(errorMsg);
            		return;
            	}
            	
            	final User user = new User();
            	user.setCellphone(cellphoneNumber);
            	user.setPassword(edtPassword.getText().toString());
            	user.setVerifyCode(edtVerifyCode.getText().toString());
            	
            	// Client id stored in preferences under this key; an empty string is sent when
            	// none has been saved.
            	String clientID = DataUtils.getPreference("baidu_push_User_id", "");
            	user.setClientId(clientID);
            	
            	// The spinner stays visible until one of the two callbacks hides it.
            	regist_progressBar.setVisibility(View.VISIBLE);
            	OnlineDataManager.register(user,
                        new Response.Listener<OSResponse<User>>() {

							@Override
                            public void onResponse(OSResponse<User> response) {

                                // A null response skips the switch but still reaches the line that
                                // hides the spinner.
                                if(response!=null){
                                    switch (response.getCode()){
                                        case Success:
                                            //注册成功，默认用户登陆成功。
                                            UserBaseInfoBean.updateUserBaseInfo(response.getObj());
                                            // The caller receives RESULT_OK, and the timer is
                                            // stopped because this screen is closing.
                                            ContentRegisterSubmitActivity.this.setResult(Activity.RESULT_OK);
                                            ContentRegisterSubmitActivity.this.finish();
                                            buttonTimer.clearTimer();
                                            break;
                                        case UserExist:
                                            //用户已存在
                                            AndroidUtils.Toast(R.string.msg_register_registered);
                                            buttonTimer.clearTimer();
                                            break;
                                        // Registration failures and code errors leave the timer
                                        // running, so the user can correct the input without
                                        // resending.
                                        case ResgistError:
                                            //用户注册失败
                                            AndroidUtils.Toast(R.string.page_register_fail);
                                            break;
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
                                // Runs for every code and for a null response, so the spinner
                                // never stays on after a reply.
                                regist_progressBar.setVisibility(View.GONE);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // A transport failure shows the same network message as unknown
                                // codes.
                                AndroidUtils.Toast(getString(R.string.msg_common_net_error));
                                regist_progressBar.setVisibility(View.GONE);
                            }
                        });
            	
            }
        });
        
        //Password Button
        btnPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click swaps input type, label and flag together so the three stay in step.
                if(pwdVisible){
                	// 隐藏密码
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edtPassword.setTypeface(Typeface.DEFAULT);
                    btnPassword.setText(show_pwd);
                    pwdVisible = false;
                } else { 
                	//显示密码
                	edtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                	// The typeface is reset again because changing the input type can alter it.
                	edtPassword.setTypeface(Typeface.DEFAULT);
                	btnPassword.setText(hide_pwd);
                	pwdVisible = true;
                }
            }
        });

        btnVerifyCode.setOnClickListener(new OnClickListener() {
        	private long lastClick = 0;
			public void onClick(View v) {
            	// A separate counter from the register button, so the two debounce independently
            	// with the same 500 ms window.
            	if(System.currentTimeMillis() - lastClick < 500){
            		return;
            	}
            	
            	lastClick = System.currentTimeMillis();
            	
            	if(!AppContext.isNetworkOk()){
            		AndroidUtils.Toast(R.string.msg_common_net_error);
            		return;
            	}
            	
            	// The countdown restarts before the request goes out, blocking repeat taps while
            	// it is in flight. The CellphoneNotExist type is sent with the number; a
            	// CellPhoneExist reply is reported as already registered.
            	buttonTimer.StartTimer();

                //Send verifyCode to the cellphone;
                OnlineDataManager.getVerifyCode(cellphoneNumber, Enums.CellphoneVerifyType.CellphoneNotExist,
                        new Response.Listener<OSResponse<String>>() {

                            @Override
                            public void onResponse(OSResponse<String> response) {

                                if(response!=null){
                                    switch (response.getCode()){
                                        // On success nothing is shown and the countdown keeps
                                        // running until it ends on its own.
                                        case Success:
                                            break;
                                        case NormalError:
                                            AndroidUtils.Toast(getString(R.string.page_register_get_verifyCode_fail));
                                            buttonTimer.clearTimer();
                                            break;
                                        case CellPhoneExist:
                                            //手机号码已注册
                                            AndroidUtils.Toast(R.string.msg_register_registered);
                                            buttonTimer.clearTimer();
                                            break;
                                        default:
                                            AndroidUtils.Toast(getString(R.string.msg_common_net_error));
                                            buttonTimer.clearTimer();
                                            break;

                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                AndroidUtils.Toast(getString(R.string.msg_common_net_error));
                                buttonTimer.clearTimer();
                            }
                        });

            }
        });
	}
	
	/**
	 * 注册参数校验
	 */
	private String validate(){
		
		// Checks run in order and the first failure's message is returned; the number comes first,
		// then the code, then the password.
		if(TextUtils.isEmpty(this.cellphoneNumber)){
			return getString(R.string.msg_emptyAccount);
		}
		
		if(TextUtils.isEmpty(this.edtVerifyCode.getText())){
			return getString(R.string.page_register_msg_emptyerifyCode);
		}
		
		if(TextUtils.isEmpty(this.edtPassword.getText())){
			return getString(R.string.msg_emptyPassWord);
		}
		
		String passWord = this.edtPassword.getText().toString();
		// Only 6 to 20 letters, digits or underscores pass: "abc_12" passes, "abc12" fails at five
		// characters, and "pass word" fails on the space.
		if(!passWord.matches("^[0-9a-zA-Z_]{6,20}$")){
			return getString(R.string.msg_wrong_passWord);
		}
		
		return null;
	}
	
	@Override
    protected void onDestroy() {
        // The timer is cleared on destroy so it does not keep running after the screen is gone.
        super.onDestroy();
        //停止计时器 
        buttonTimer.clearTimer();
	}
	
	/**
	 * Turns off the base class loader along with its left logo and right button for this page.
	 */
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

}
