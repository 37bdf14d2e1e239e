/*
 * Lets the signed-in user edit their nickname. onCreate binds the EditText and ProgressBar from
 * the layout returned by getContentView, sizes them from AppContext and prefills the field with
 * the nickname cached in UserBaseInfoBean. The title bar's right button checks the input locally
 * and closes the screen if the name is unchanged. Otherwise it sends the name through
 * OnlineDataManager.setNickName; a Success code updates the cached User, sets RESULT_OK and closes
 * the screen, while other codes and network errors show a toast and leave it open. Opening and
 * closing both use a slide-from-top animation pair.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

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

public class ContentNickNameActivity extends OSContentBaseActivity<Void, Void> {
    private EditText edtNickName;
    private ProgressBar progressBar;

    @Override
    protected View getContentView() {
        return this.inflateView(R.layout.lt_page_nickname);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.nickname);
        findViews();
        formatViews();
        populate();
    }

    private void findViews() {
        // Slides this screen in from the top while the previous one stays put; finish plays the
        // mirror pair out_stay/slide_out_top.
        this.overridePendingTransition(R.anim.slide_in_top, R.anim.out_stay);
        this.edtNickName = (EditText) findViewById(R.id.nickname_edt);
        this.progressBar = (ProgressBar) findViewById(R.id.nickname_progressBar);
    }

    private void formatViews() {
        // One default margin serves as the field's top and bottom padding and as all four outer
        // margins; the cast below assumes the parent layout supplies MarginLayoutParams.
        int margin = AppContext.getDefaultMargin();
        // The size is applied in raw pixels, so AppContext.getEdtFontSize must already return a
        // pixel value.
        this.edtNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getEdtFontSize());
        this.edtNickName.setPadding(0, margin, 0, margin);

        //set margin
        ((ViewGroup.MarginLayoutParams) this.edtNickName.getLayoutParams()).setMargins(margin, margin, margin, margin);

        LayoutUtils.formatProgressBar(this, this.progressBar);
    }

    private void populate() {
        // Prefills only when a cached nickname exists and places the cursor after the last
        // character, e.g. for "lucky7" the selection goes to index 6.
        if (!AlgorithmicUtils.isEmpty(UserBaseInfoBean.getUserBaseInfo().getNickname())) {
            this.edtNickName.setText(UserBaseInfoBean.getUserBaseInfo().getNickname());
            this.edtNickName.setSelection(UserBaseInfoBean.getUserBaseInfo().getNickname().length());
        }
    }

    @Override
    protected void initialRightButton(Button rightButton) {
        LayoutUtils.formatTitleFontButton(this, R.string.common_btn_save, rightButton);
        rightButton.setOnClickListener(new View.OnClickListener() {
            // Time of the last accepted tap for this listener; starting at 0 means the first tap
            // always passes the 500 ms check.
            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                // Taps under 500 ms after the last accepted one are dropped, e.g. a second tap at
                // +300 ms is ignored and one at +500 ms is handled; lastClick changes only when a
                // tap is accepted.
                if ((System.currentTimeMillis() - lastClick) >= 500) {
                    lastClick = System.currentTimeMillis();
                    final String nickName = ContentNickNameActivity.this.edtNickName.getText().toString();
                    // Empty input is rejected before validateNickName runs; the text is not
                    // trimmed first.
                    if (AlgorithmicUtils.isEmpty(nickName)) {
                        AndroidUtils.Toast(getString(R.string.page_nickname_empty));
                    } else {
                        // Only PureNumberError and RuleError are rejected here; every other result
                        // from validateNickName falls to default and is treated as valid.
                        switch (LayoutUtils.validateNickName(nickName)) {
                            case PureNumberError:
                                AndroidUtils.Toast(getString(R.string.page_nickname_purenumber));
                                break;
                            case RuleError:
                                AndroidUtils.Toast(getString(R.string.page_nickname_ruleError));
                                break;
                            default:
                                // An unchanged nickname closes the screen without a request and
                                // without setResult, so the caller receives the default
                                // RESULT_CANCELED rather than RESULT_OK.
                                if (nickName.equals(UserBaseInfoBean.getUserBaseInfo().getNickname())) {
                                    ContentNickNameActivity.this.finish();
                                } else {
                                    OnlineDataManager.setNickName(nickName, new Response.Listener<OSResponse<String>>() {
                                        @Override
                                        public void onResponse(OSResponse<String> reponse) {
                                            ContentNickNameActivity.this.progressBar.setVisibility(View.GONE);
                                            // The local cache is written only after the server
                                            // reports Success, so a rejected or failed request
                                            // leaves UserBaseInfoBean untouched and the screen
                                            // open for another try.
                                            if (reponse.getCode() == Enums.ResultCodes.Success) {
                                                User user = UserBaseInfoBean.getUserBaseInfo();
                                                user.setNickname(nickName);
                                                UserBaseInfoBean.updateUserBaseInfo(user);
                                                ContentNickNameActivity.this.setResult(RESULT_OK);
                                                ContentNickNameActivity.this.finish();
                                            } else if (reponse.getCode() == Enums.ResultCodes.NicknameExist) {
                                                AndroidUtils.Toast(R.string.page_nickname_exist);
                                            } else {
                                                AndroidUtils.Toast(reponse.getMessage());
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError paramVolleyError) {
                                            // Any Volley failure, such as a timeout or no
                                            // connection, shows one generic network error and
                                            // keeps the screen open.
                                            ContentNickNameActivity.this.progressBar.setVisibility(View.GONE);
                                            AndroidUtils.Toast(R.string.msg_common_net_error);
                                        }
                                    });
                                }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initialLeftButton(Button leftButton) {
        // Cancel closes the screen without setResult, so the caller sees the default result.
        super.initialLeftButton(leftButton);
        LayoutUtils.formatTitleFontButton(this, R.string.common_btn_cancel, leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ContentNickNameActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        // The exit animation is set after super.finish, so the save, cancel and unchanged-name
        // paths all slide out to the top.
        super.finish();
        overridePendingTransition(R.anim.out_stay,R.anim.slide_out_top);
    }

    /**
     * Overrides of base-class flags; displayRightButton and reDefineLeftButton return true,
     * matching the Save and Cancel buttons set up above.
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
        return true;
    }

    @Override
    protected boolean reDefineLeftButton() {
        return true;
    }



}
