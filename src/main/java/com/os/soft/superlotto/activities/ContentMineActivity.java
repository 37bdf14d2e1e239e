/*
 * Builds the "mine" page: a user info header above a menu of rows, sized in code and wired to open
 * other screens. onCreate finds the views. formatView then pads and sizes them, walks the menu
 * tree to attach click handlers, and fills the header through setUserInfo. setUserInfo runs again
 * when the user base info request responds and when the login or personal space screen returns. A
 * header click opens the login screen or the personal space screen, depending on
 * OSAuthManager.isAuthorizationReady, and passes the request codes that onActivityResult later
 * matches. Each menu row opens the activity named by its view tag, except one row that opens a web
 * view.
 */
package com.os.soft.superlotto.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.osauth.pojo.User;
import com.os.soft.osauth.utils.OSAuthManager;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.bo.UserBaseInfoBean;
import com.os.soft.superlotto.context.AppContext;

import java.util.Map;

public class ContentMineActivity extends
        OSContentBaseActivity<Void, Map<String, Object>> {

    /**
     * Request code passed when opening the personal space screen; onActivityResult refreshes the
     * header when that screen returns.
     */
    private static final int MineRequestCode = 3;

    private LinearLayout baseContainer;
    private LinearLayout userInfoContainer;
    private LinearLayout menuContainer;
    private TextView userName;
    private ImageView userImage;
    private RelativeLayout boughtRecordContainer;
    private RelativeLayout luckyContainer;
    private RelativeLayout boughtstatisticsContainer;
    private RelativeLayout boughtaccountContainer;
    private RelativeLayout sysconfigContainer;

    /**
     * Request code passed when opening the login screen; onActivityResult matches it so the header
     * shows the state after login.
     */
    private static final int loginRequestCode = 1;

    @Override
    protected boolean isLoaderEnabled() {
        // Returns false; the whole page is built directly in onCreate rather than from loaded
        // data.
        return false;
    }

    @Override
    protected View getContentView() {
        return inflateView(R.layout.lt_page_mine);
    }

    @Override
    protected boolean displayLeftLogo() {
        return true;
    }

    @Override
    protected boolean displayRightButton() {

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes lead to the same header refresh; any other request code leaves the
        // header untouched.
        if (requestCode == loginRequestCode) {
            setUserInfo();

        }
        if (requestCode == MineRequestCode) {
            setUserInfo();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.mine);
        // findViews must run before formatView, because formatView reads every field it assigns
        // and ends by calling setUserInfo, which writes to userName.
        findViews();
        formatView();

        // Requests user base info asynchronously. The header has already been filled once from
        // cached state during formatView, and the listener fills it again when the response
        // arrives, whatever the response holds.
        UserBaseInfoBean.getUserBaseInfo(new Response.Listener<OSResponse<User>>() {
            @Override
            public void onResponse(OSResponse<User> response) {

                setUserInfo();
            }
        }, this);

    }

    /**
     * 初始化布局
     */
    private void findViews() {

        baseContainer = (LinearLayout) findViewById(R.id.mine_baseContainer);
        userInfoContainer = (LinearLayout) findViewById(R.id.mine_userInfo_container);
        menuContainer = (LinearLayout) findViewById(R.id.mine_menuContainer);
        userName = (TextView) findViewById(R.id.mine_userName);
        userImage = (ImageView) findViewById(R.id.mine_userImage);
        boughtRecordContainer = (RelativeLayout) findViewById(R.id.mine_boughtRecord_container);
        luckyContainer = (RelativeLayout) findViewById(R.id.mine_lucky_container);
        boughtaccountContainer = (RelativeLayout) findViewById(R.id.mine_boughtaccount_container);
        sysconfigContainer = (RelativeLayout) findViewById(R.id.mine_sysconfig_container);
        boughtstatisticsContainer = (RelativeLayout) findViewById(R.id.mine_boughtstatistics_container);

    }

    /**
     * 排版布局，设置宽高
     */
    private void formatView() {

        // The base container gets the default margin as padding on all four sides before the menu
        // rows and header are styled.
        int margin = AppContext.getDefaultMargin();
        baseContainer.setPadding(margin, margin, margin, margin);
        formatLinearContent(menuContainer);

        // formatUserInfo sizes userImage with ComputeHeight(20), but the width and height set just
        // below with ComputeWidth(64) overwrite those values, so the later values are the ones the
        // layout uses.
        formatUserInfo(userInfoContainer);

        ((ViewGroup.MarginLayoutParams) userInfoContainer.getLayoutParams()).height = ScreenAdapter
                .getInstance().ComputeWidth(130);
        ((ViewGroup.MarginLayoutParams) userImage.getLayoutParams()).width = ScreenAdapter
                .getInstance().ComputeWidth(64);
        ((ViewGroup.MarginLayoutParams) userImage.getLayoutParams()).height = ScreenAdapter
                .getInstance().ComputeWidth(64);
        ((ViewGroup.MarginLayoutParams) boughtRecordContainer.getLayoutParams()).height = ScreenAdapter
                .getInstance().ComputeWidth(151);
        ((ViewGroup.MarginLayoutParams) luckyContainer.getLayoutParams()).height = ScreenAdapter
                .getInstance().ComputeWidth(186);
        ((ViewGroup.MarginLayoutParams) sysconfigContainer.getLayoutParams()).height = ScreenAdapter
                .getInstance().ComputeWidth(105);
        ((ViewGroup.MarginLayoutParams) boughtstatisticsContainer.getLayoutParams()).height = ScreenAdapter
                .getInstance().ComputeWidth(232);
        ((ViewGroup.MarginLayoutParams) boughtaccountContainer.getLayoutParams()).height = ScreenAdapter
                .getInstance().ComputeWidth(107);

    }

    /**
     * LinearLayout大小设置
     */
    private void formatUserInfo(LinearLayout userInfoContainer) {

        int padding = AppContext.getDefaultPadding();
        ((ViewGroup.MarginLayoutParams) userInfoContainer.getLayoutParams()).setMargins(
                padding, padding, padding, padding);
        ImageView userImage = (ImageView) userInfoContainer
                .findViewById(R.id.mine_userImage);
        ((ViewGroup.MarginLayoutParams) userImage.getLayoutParams()).width = ScreenAdapter
                .getInstance().ComputeHeight(20);
        ((ViewGroup.MarginLayoutParams) userImage.getLayoutParams()).height = ScreenAdapter
                .getInstance().ComputeHeight(20);

        // Only direct TextView children of the header get the item font size and a top padding of
        // twice the default padding; nested views are not visited.
        for (int i = 0; i < userInfoContainer.getChildCount(); i++) {

            View view = userInfoContainer.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        AppContext.getItemFontSize());
                view.setPadding(0, AppContext.getDefaultPadding() * 2, 0, 0);
            }

        }

        // Fills the header text and installs its click listener as the last formatting step.
        setUserInfo();
    }

    /**
     * 设置用户信息，判断
     */
    private void setUserInfo() {
        // When authorized, the nickname comes from UserBaseInfoBean if that info is present,
        // otherwise from the OSAuthManager user, otherwise it is an empty string; when not
        // authorized, the prompt string page_mine_info_lab is shown.
        if (OSAuthManager.isAuthorizationReady()) {
            if (AlgorithmicUtils.isEmpty(UserBaseInfoBean.getUserBaseInfo())) {
                userName.setText(AlgorithmicUtils.isEmpty(OSAuthManager
                        .getUser()) ? ""
                        : OSAuthManager.getUser().getNickname());
            } else {
                userName.setText(AlgorithmicUtils.isEmpty(UserBaseInfoBean
                                .getUserBaseInfo()) ? "" : UserBaseInfoBean
                                .getUserBaseInfo().getNickname());
            }
        } else {
            userName.setText(getResources().getString(
                    R.string.page_mine_info_lab));
        }
        // Each call replaces the previous listener, so repeated refreshes leave a single handler,
        // and the authorization state is read at click time rather than when the listener is set.
        userInfoContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (OSAuthManager.isAuthorizationReady()) {

                    ActivityUtils.changeActivity(ContentMineActivity.this,
                            ContentMySpaceActivity.class, new int[]{MineRequestCode});

                } else {
                    ActivityUtils.changeActivity(ContentMineActivity.this,
                            ContentLoginActivity.class,
                            new int[]{loginRequestCode});
                }
            }

        });

    }

    /**
     * 中间menu的标签设置大小
     */
    private void formatLinearContent(LinearLayout linearContainer) {
        // Walks the menu tree. RelativeLayout children are treated as menu rows, LinearLayout
        // children are recursed into so rows at any depth are styled the same way, and other view
        // types are skipped.
        int padding = AppContext.getDefaultPadding();
        for (int i = 0; i < linearContainer.getChildCount(); i++) {

            View view = linearContainer.getChildAt(i);
            if (view instanceof RelativeLayout) {
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(
                        padding, padding, padding, padding);
                for (int j = 0; j < ((RelativeLayout) view).getChildCount(); j++) {
                    View viewChild = ((RelativeLayout) view).getChildAt(j);
                    // Row icons are sized ComputeWidth(72) wide by ComputeWidth(69) high; row
                    // texts get the item font size and zero padding.
                    if (viewChild instanceof ImageView) {
                        ((ViewGroup.MarginLayoutParams) viewChild.getLayoutParams()).width = ScreenAdapter
                                .getInstance().ComputeWidth(72);
                        ((ViewGroup.MarginLayoutParams) viewChild.getLayoutParams()).height = ScreenAdapter
                                .getInstance().ComputeWidth(69);
                    } else if (viewChild instanceof TextView) {
                        ((TextView) viewChild).setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                AppContext.getItemFontSize());
                        viewChild.setPadding(0, 0, 0, 0);
                    }
                }
                String tag = (String) view.getTag();
                // The row whose tag matches the ContentCommonWebViewActivity class name, ignoring
                // case, opens that activity with a fixed title, a fixed URL and zooming disabled,
                // instead of being launched by its tag alone.
                if (!AlgorithmicUtils.isEmpty(tag)
                        && tag.toString()
                        .equalsIgnoreCase("com.os.soft.superlotto.activities.ContentCommonWebViewActivity")) {
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", getString(R.string.my_cai88_account));
                            bundle.putString("url", "http://m.cai88.com/user/index.html?tid=897");
                            bundle.putBoolean("supportZoom", false);
                            ActivityUtils.changeActivity(ContentMineActivity.this, ContentCommonWebViewActivity.class, bundle);
                        }
                    });
                } else {
                    // 执行click事件
                    view.setOnClickListener(new View.OnClickListener() {
                        // Each row's listener keeps its own time of the last accepted click.
                        // Starting from 0, the first click always passes. After a click accepted
                        // at 1000 ms, a click at 1500 ms is dropped (500 < 800), and one at 1900
                        // ms opens the screen.
                        private long lastClick = 0;

                        @Override
                        public void onClick(View v) {
                            if (System.currentTimeMillis() - lastClick >= 800) {
                                lastClick = System.currentTimeMillis();

                                String tag;
                                try {
                                    tag = (String) v.getTag();
                                    // The tag holds a fully qualified activity class name; if no
                                    // such class exists, the click only logs an error and nothing
                                    // opens.
                                    Class<?> activityClass = Class.forName(tag);
                                    ActivityUtils.changeActivity(
                                            ContentMineActivity.this,
                                            activityClass);
                                } catch (ClassNotFoundException e) {
                                    Log.e("首页", "未找到相应页面");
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

}
