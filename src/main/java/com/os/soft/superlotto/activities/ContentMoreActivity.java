/*
 * Builds the "more" page: a list of rows whose sizes, margins and fonts are set in code and whose
 * view tags decide what a click does. onCreate sets the title and reads channel configuration in
 * setQQAppExchange. findViews then sizes the five known rows and passes the padded base container
 * to formatLinearContent, which walks the tree and installs the click handlers. A click can load
 * an ad, open an instruction text page, open the Umeng feedback screen, or launch the activity
 * whose class name is the row's tag. The app recommendation row is hidden when an online parameter
 * says so.
 */
package com.os.soft.superlotto.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;
import com.qihoo.gamead.QihooAdAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class ContentMoreActivity extends OSContentBaseActivity<Void, Void> {
    private RelativeLayout introduceContainer;//使用说明
    private RelativeLayout apprecommendContainer;//应用推荐
    private RelativeLayout paramsContainer;//参数设置
    private RelativeLayout feedbackContainer;//意见反馈
    private RelativeLayout usContainer;//关于我们

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lt_tab_button_more);
        setQQAppExchange();
        findViews();
    }

    /**
     * 初始化布局
     */
    private void findViews() {
        introduceContainer = (RelativeLayout) findViewById(R.id.more_introduce_container);
        apprecommendContainer = (RelativeLayout) findViewById(R.id.more_apprecommend_container);
        paramsContainer = (RelativeLayout) findViewById(R.id.more_params_container);
        feedbackContainer = (RelativeLayout) findViewById(R.id.more_feedback_container);
        usContainer = (RelativeLayout) findViewById(R.id.more_us_container);
        ((ViewGroup.MarginLayoutParams) introduceContainer.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(151);
        ((ViewGroup.MarginLayoutParams) apprecommendContainer.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(186);
        ((ViewGroup.MarginLayoutParams) paramsContainer.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(232);
        ((ViewGroup.MarginLayoutParams) feedbackContainer.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(105);
        ((ViewGroup.MarginLayoutParams) usContainer.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeWidth(107);
        // The base container gets the default margin as padding on all four sides;
        // formatLinearContent then styles everything below it.
        LinearLayout baseContainer = (LinearLayout) findViewById(R.id.more_baseContainer);
        baseContainer.setPadding(AppContext.getDefaultMargin(), AppContext.getDefaultMargin(), AppContext.getDefaultMargin(), AppContext.getDefaultMargin());

        // Starts the recursive walk at the base container, so rows inside nested LinearLayouts are
        // also styled and wired.
        formatLinearContent(baseContainer);
    }

    /**
     * 排版布局，设置文字大小，parent的高度及margin的大小等。
     */
    private void formatLinearContent(ViewGroup baseContainer) {

        int padding = AppContext.getDefaultPadding();
        // Icon width and height are computed once per call and shared by every row in that
        // container.
        int imgWidth = ScreenAdapter.getInstance().ComputeWidth(72);
        int imgHeight = ScreenAdapter.getInstance().ComputeWidth(69);

        for (int i = 0; i < baseContainer.getChildCount(); i++) {
            // Every direct child is cast to ViewGroup, so each container walked here must hold
            // only ViewGroups. RelativeLayouts are treated as rows, LinearLayouts are recursed
            // into, and any other group is left unchanged.
            ViewGroup view = (ViewGroup) baseContainer.getChildAt(i);
            if (view instanceof RelativeLayout) {
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(padding, padding, padding, padding);

                for (int j = 0; j < ((RelativeLayout) view).getChildCount(); j++) {
                    View viewChild = ((RelativeLayout) view).getChildAt(j);
                    if (viewChild instanceof ImageView) {
                        ((ViewGroup.MarginLayoutParams) viewChild.getLayoutParams()).width = imgWidth;
                        ((ViewGroup.MarginLayoutParams) viewChild.getLayoutParams()).height = imgHeight;
                    } else if (viewChild instanceof TextView) {
                        ((TextView) viewChild).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getItemFontSize());
                        viewChild.setPadding(0, 0, 0, 0);
                    }
                }
                // The app recommendation row is hidden when the online parameter
                // getCloseAppRecommend is true; it still receives a click listener below.
                if (view.getId() == R.id.more_apprecommend_container) {
                    if (AppContext.OnlineParams.getCloseAppRecommend()) {
                        view.setVisibility(View.GONE);
                    }
                }
                // Every row needs a non-null tag, because the tag's string form is compared,
                // ignoring case, to choose the click handler.
                if (view.getTag().toString().equalsIgnoreCase("com.os.soft.superlotto.activities.ContentAppExchangeActivity")) {
                    view.setOnClickListener(new View.OnClickListener() {
                        private long lastClick = 0;

                        @Override
                        public void onClick(View v) {
                            if (System.currentTimeMillis() - lastClick >= 800) {
                                QihooAdAgent.loadAd(ContentMoreActivity.this);
                            }
                        }
                    });
                } else if (view.getTag().toString().equalsIgnoreCase("com.os.soft.superlotto.activities.ContentTextAreaActivityInstruction")) {
                    view.setOnClickListener(new View.OnClickListener() {
                        private long lastClick = 0;

                        @Override
                        public void onClick(View v) {
                            // Debounce of 800 ms per row: a click within 800 ms of the last
                            // accepted one is ignored, for example one at 1500 ms after a click
                            // accepted at 1000 ms.
                            if (System.currentTimeMillis() - lastClick >= 800) {
                                lastClick = System.currentTimeMillis();
                                // Passes the forecast instruction title and the about text under
                                // ContentTextAreaActivity's title and content keys.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title, getString(R.string.forecast_instruction));
                                bundle.putSerializable(ContentTextAreaActivity.Data_Key_Content, getString(R.string.text_about));
                                ActivityUtils.changeActivity(ContentMoreActivity.this, ContentTextAreaActivity.class, bundle);
                            }
                        }
                    });
                } else {
                    view.setOnClickListener(new View.OnClickListener() {
                        private long lastClick = 0;

                        @Override
                        public void onClick(View v) {
                            if (System.currentTimeMillis() - lastClick >= 800) {
                                lastClick = System.currentTimeMillis();
                                String tag = (String) v.getTag();
                                // A tag of "feedback", in any case, opens the Umeng feedback
                                // screen. Any other tag must be a fully qualified activity class
                                // name, and an unknown name is only logged.
                                if (tag.equalsIgnoreCase("feedback")) {
                                    // 使用下面语句打开友盟反馈首页界面
                                    FeedbackAgent agent = new FeedbackAgent(ContentMoreActivity.this);
                                    agent.startFeedbackActivity();

                                } else {

                                    try {
                                        Class<?> activityClass = Class
                                                .forName(tag);
                                        ActivityUtils.changeActivity(
                                                ContentMoreActivity.this,
                                                activityClass);

                                    } catch (ClassNotFoundException e) {
                                        Log.e(getClass().getSimpleName(),
                                                "更多页面跳转目标未找到。", e);
                                    }
                                }
                            }
                        }
                    });
                }

            } else if (view instanceof LinearLayout) {
                formatLinearContent((LinearLayout) view);
            }
        }
    }

    /**
     * 本地检查应用宝banner
     */
    private void setQQAppExchange() {

        try {
            // Reads the app's manifest meta-data through the package manager of
            // AppContext.activeActivity, not through this activity directly.
            ApplicationInfo appInfo = AppContext.activeActivity.getPackageManager().getApplicationInfo(AppContext.activeActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                // The UMENG_CHANNEL meta-data value is compared with each entry of the
                // comma-separated online parameter QQAppRecommendChannels after trimming; for "a,
                // b" the entries compared are "a" and "b".
                String channelName = appInfo.metaData.get("UMENG_CHANNEL").toString();
                String strChannels = MobclickAgent.getConfigParams(this, "QQAppRecommendChannels");
                String[] channels = strChannels.split(",");
                for (String strChannel : channels) {
                    strChannel = strChannel.trim();
                    if (!AlgorithmicUtils.isEmpty(channelName) && strChannel.equals(channelName)) {
                        return;
                    }
                }
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package only logs the failure, and onCreate carries on to findViews.
            Log.e(getClass().getSimpleName(), "Metadata值取得失败。", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View getContentView() {
        return inflateView(R.layout.lt_page_more);
    }

    @Override
    protected boolean isLoaderEnabled() {
        // Returns false; the views are located and formatted directly in onCreate.
        return false;
    }

    @Override
    protected boolean displayLeftLogo() {
        return true;
    }

    @Override
    protected boolean displayRightButton() {
        return false;
    }


}
