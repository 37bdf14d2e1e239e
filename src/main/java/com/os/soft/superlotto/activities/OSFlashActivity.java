/*
 * Splash screen that shows a sized logo while the app starts, then hands a Bundle to
 * MainTabPageActivity. onCreate sets up analytics, ads, feedback and a listener that copies remote
 * config values into AppContext.OnlineParams, then sizes the views. asyncInitialization, the
 * base-class hook, builds the database from the DDL.sql asset, initializes authentication with the
 * stored server URLs, pulls draw, news and change data, starts cart and history loading threads,
 * and requests promotion info. The Bundle is filled first by draw-history processing and then by
 * promotion callbacks. initialCompleted reports readiness from two flags: one cleared after the
 * loading threads start, one set by either promotion callback.
 */
package com.os.soft.superlotto.activities;

import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelrimex.common.activities.FlashBaseActivity;
import com.pelrimex.common.feature.FlashFeature;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.DataUtils;
import com.pelrimex.common.utils.ExceptionHandlingUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.http.context.Enums;
import com.os.soft.osauth.context.AuthenticationEntry;
import com.os.soft.osauth.utils.OSAuthManager;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.Association;
import com.os.soft.superlotto.beans.AwardInfo;
import com.os.soft.superlotto.beans.ForecastNews;
import com.os.soft.superlotto.beans.ForecastParams;
import com.os.soft.superlotto.beans.HistoryChange;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.PeriodInfo;
import com.os.soft.superlotto.beans.PlanInCart;
import com.os.soft.superlotto.beans.PromotionInfo;
import com.os.soft.superlotto.bo.UserBaseInfoBean;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;
import com.qihoo.gamead.QihooAdAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.fb.FeedbackAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Extends FlashBaseActivity and overrides its layout, next-page, bundle, readiness and
 * asynchronous-initialization hooks.
 */
public class OSFlashActivity extends FlashBaseActivity {

    /**
     * 应用是否过去为进行初始化，如果没有进行初始化，需要在基础类的initialCompleted方法中返回false
     */
    private boolean initializing = false;

    /**
     * 应用的促销信息是否初始化
     */
    private boolean initialPromotion = false;

    /**
     * 向下一页面传递的数据
     */
    private Bundle bundle;

    /**
     * Square logo image, sized in initialComponent relative to the device width.
     */
    private ImageView imgIcon = null;

    /**
     * Text view that carries the shoufalogo drawable above its text.
     */
    private TextView txtShoufa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first, so the layout from getLayoutId should be in place before
        // findViews looks up views by id.
        super.onCreate(savedInstanceState);
        QihooAdAgent.init(this);

        try {
            MobclickAgent.setSessionContinueMillis(30000);// 退到后台到下次统计启动的间隔毫秒
            // Logs an event named after this activity's simple class name, so each splash launch
            // is counted once.
            MobclickAgent.onEvent(this, this.getClass().getSimpleName());
            // 更新在线参数
            MobclickAgent.updateOnlineConfig(this);
            // 获取在线参数
            MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
                @Override
                public void onDataReceived(JSONObject data) {
                    // The four keys read here are copied into AppContext.OnlineParams whenever
                    // remote config data arrives. asyncInitialization reads the server and SSO
                    // URLs from there, so it uses whatever values are stored at the moment it
                    // runs.
                    String noticeChannels = MobclickAgent.getConfigParams(OSFlashActivity.this, "CloseAppRecommendChannels");
                    String noticeVersions = MobclickAgent.getConfigParams(OSFlashActivity.this, "CloseAppRecommendVersions");
                    String serverUrl = MobclickAgent.getConfigParams(OSFlashActivity.this, "AppServerUrl");
                    String ssoUrl = MobclickAgent.getConfigParams(OSFlashActivity.this, "Ssq_SsoServerUrl");

                    AppContext.OnlineParams.setCloseAppRecommendChannels(noticeChannels);
                    AppContext.OnlineParams.setCloseAppRecommendVersions(noticeVersions);
                    AppContext.OnlineParams.setAppServerUrl(serverUrl);
                    AppContext.OnlineParams.setSsoServerUrl(ssoUrl);
                }
            });
            // 检查同步用户反馈
            new FeedbackAgent(this).sync();
        } catch (Exception e) {
            // A failure in any analytics, config or feedback call is only logged, and the rest of
            // onCreate still runs.
            Log.e(this.getClass().getSimpleName(), "初始化失败", e);
        }

        // If the base class has a FlashFeature for this id, its minimum display time is set to 2.
        // If it returns null, the base default stays.
        FlashFeature feature = (FlashFeature) getFeature(226);
        if (feature != null) {
            feature.setMinDisplayTime(2f);
        }

        // initialComponent dereferences imgIcon and txtShoufa, so it runs only when findViews
        // succeeds. Otherwise the activity finishes without showing the next page.
        if (this.findViews()) {
            initialComponent();
        } else {
            Log.e(this.getClass().getSimpleName(), "不能加载Flash页面，未能找到确切的组件！");
            this.finish();
        }

        // Clears the fullscreen window flag after setup, so the status bar stays visible on the
        // splash screen.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause for session tracking. With the 30000 ms continuation set in
        // onCreate, a return within that time counts as the same session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Sizes views from the device dimensions. Example: on a 1080×1920 screen the icon becomes
     * 432×432 (0.4 × 1080) with a top margin of 640 (1920 / 3).
     */
    private void initialComponent() {
        int width = ScreenAdapter.getInstance(this).getDeviceWidth();
        int height = ScreenAdapter.getInstance(this).getDeviceHeight();
        int w = (int) (width * 0.4f);
        imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgIcon.getLayoutParams().width = w;
        imgIcon.getLayoutParams().height = w;
        ((ViewGroup.MarginLayoutParams) imgIcon.getLayoutParams()).topMargin = height / 3;

        // width and height are reused here for the logo drawable bounds, scaled by
        // ScreenAdapter.ComputeWidth from 144 and 60.
        width = ScreenAdapter.getInstance().ComputeWidth(144);
        height = ScreenAdapter.getInstance().ComputeWidth(60);
        txtShoufa.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().ComputeWidth(18));
        // 首发LOGO
        Drawable shoufaLogo = getResources().getDrawable(R.drawable.shoufalogo);
        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds must be set
        // before it is attached above the text.
        shoufaLogo.setBounds(0, 0, width, height);
        txtShoufa.setCompoundDrawables(null, shoufaLogo, null, null);
        txtShoufa.setCompoundDrawablePadding(ScreenAdapter.getInstance().ComputeWidth(6));
        txtShoufa.getPaint().setAntiAlias(true);
        ((ViewGroup.MarginLayoutParams) txtShoufa.getLayoutParams()).bottomMargin = ScreenAdapter.getInstance().ComputeWidth(32);
    }

    /**
     * 查找相关组件，并自动赋值
     *
     * @return 缺少需要的组件，则返回false
     */
    private boolean findViews() {
        imgIcon = (ImageView) this.findViewById(R.id.flash_imgIcon);
        txtShoufa = (TextView) this.findViewById(R.id.flash_shoufa);
        // Only imgIcon is passed to hasEmpty, so this result depends on the icon view alone.
        // txtShoufa is not part of the check.
        return !AlgorithmicUtils.hasEmpty(imgIcon);
    }

    /**
     * 执行异步初始化
     */
    @Override
    public void asyncInitialization() {
        // While this is true, initialCompleted returns false.
        initializing = true;

        //初始化数据库
        try {
            // Database creation errors are logged and reported to analytics, and initialization
            // continues with the auth and data loading below.
            this.initDB();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "异步初始化时出现异常。", e);
            MobclickAgent.reportError(OSFlashActivity.this, "异步初始化时出现异常。\r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
        }

        // Reads the server and SSO URLs that the onCreate config listener stores. If no config has
        // arrived yet, these are whatever OnlineParams held before.
        AuthenticationEntry.Initialize(ContentLoginActivity.class, AppContext.OnlineParams.getAppServerUrl(), AppContext.OnlineParams.getSsoServerUrl());

        // Runs before getPromotionInfo. Any Bundle it assigns from history processing is the one
        // that promotion entries are later added to.
        loadLatestDataFromServer();

        try {
            // 加载购物车缓存
            Thread cartThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    PlanInCart.loadCartPlans();
                }
            });

            // Cart loading runs on its own thread, so this method does not wait for it to finish.
            cartThread.start();

            // 加载历史数据
            Thread historyThread = new Thread() {
                @Override
                public void run() {
                    Association asso = LotteryUtils.getHistoryAssociation();
                    // The return value is discarded. The call only runs the standard computation
                    // for the history association on this background thread.
                    asso.getStandard();
                }
            };
            historyThread.setName("历史数据加载线程");
            historyThread.start();
        } finally {
            // Cleared in finally once both threads have been started, even if starting one throws.
            // It does not wait for the threads to finish.
            initializing = false;
        }
        // User base info is requested only when authorization is already ready, with a null first
        // argument and AppContext.activeContext.
        if (OSAuthManager.isAuthorizationReady()) {
            UserBaseInfoBean.getUserBaseInfo(null, AppContext.activeContext);
        }

        getPromotionInfo();
    }

    /**
     * 获取活动信息
     */
    private void getPromotionInfo() {
        // Picks the authenticated or anonymous promotion request. Both branches handle results the
        // same way.
        if (OSAuthManager.isAuthorizationReady()) {
            OnlineDataManager.GetPromotionInfoByAuth(new Response.Listener<OSResponse<HashMap>>() {
                @Override
                public void onResponse(OSResponse<HashMap> hashMapOSResponse) {
                    if (hashMapOSResponse.getCode() == Enums.ResultCodes.Success && hashMapOSResponse.getObj() != null) {
                        applyPromotionInfoToBundle(hashMapOSResponse.getObj());
                    } else {
                        Log.d(this.getClass().getSimpleName(), "获取活动信息失败：" + hashMapOSResponse.getMessage());
                    }
                    // Set on success, on a non-success code and on a network error alike, so a
                    // failed request never blocks initialCompleted. Only a callback that never
                    // fires keeps it false.
                    initialPromotion = true;
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d(this.getClass().getSimpleName(), "获取活动信息失败");
                    initialPromotion = true;
                }
            });
        } else {
            OnlineDataManager.GetPromotionInfo(new Response.Listener<OSResponse<HashMap>>() {
                @Override
                public void onResponse(OSResponse<HashMap> hashMapOSResponse) {
                    if (hashMapOSResponse.getCode() == Enums.ResultCodes.Success && hashMapOSResponse.getObj() != null) {
                        applyPromotionInfoToBundle(hashMapOSResponse.getObj());
                    } else {
                        Log.d(this.getClass().getSimpleName(), "获取活动信息失败:" + hashMapOSResponse.getMessage());
                    }
                    initialPromotion = true;
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d(this.getClass().getSimpleName(), "获取活动信息失败");
                    initialPromotion = true;
                }
            });
        }
    }

    /**
     * Merges promotion and award data into the Bundle for the next page. It creates the Bundle if
     * history processing left it null.
     */
    private void applyPromotionInfoToBundle(HashMap map) {
        if (map.containsKey("promotionInfo")) {
            PromotionInfo info = JSON.parseObject(String.valueOf(map.get("promotionInfo")), PromotionInfo.class);
            if (bundle == null) {
                bundle = new Bundle();
            }

            // The first PromotionInfo is stored as is. A later one replaces it only when its
            // getAlreadyJoined is true. For example, an entry with alreadyJoined false followed by
            // one with true ends with the second. Two false entries keep the first.
            if (!bundle.containsKey("PromotionInfo")) {
                bundle.putSerializable("PromotionInfo", info);
            } else if (info.getAlreadyJoined()) {
                bundle.remove("PromotionInfo");
                bundle.putSerializable("PromotionInfo", info);
            }
        }

        if (map.containsKey("awardInfo")) {
            AwardInfo info = JSON.parseObject(String.valueOf(map.get("awardInfo")), AwardInfo.class);
            if (bundle == null) {
                bundle = new Bundle();
            }

            // AwardInfo is never replaced. Once present, later award data is ignored.
            if (!bundle.containsKey("AwardInfo")) {
                bundle.putSerializable("AwardInfo", info);
            }
        }
    }

    private void loadLatestDataFromServer() {
        String xml = null;
        try {
            // When the launching intent carries draw history XML, it is processed locally. Its
            // result replaces the Bundle, discarding any earlier content.
            xml = getIntent().getStringExtra("HistoryXml");

            // 启动时没有带入开奖数据，需要到服务器获取
            if (xml != null) {
                bundle = HistoryData.processNewHistories(this, xml);
            } else {
                HistoryData.tryRetriveAndProcessLaterHistories(this);
            }
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "初始化读取新开奖数据时出现异常。", e);
            MobclickAgent.reportError(OSFlashActivity.this, "初始化读取新开奖数据时出现异常。\r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
        }

        // Each fetch is in its own try block, so a failure in one still lets news and change data
        // load.
        try {
            ForecastNews.tryRetriveAndProcessUpdateNews(this);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "初始化读取新闻数据时出现异常。", e);
            MobclickAgent.reportError(OSFlashActivity.this, "初始化读取新开奖数据时出现异常。\r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
        }

        try {
            HistoryChange.tryRetriveAndProcessHistoryChange(this);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "初始化读取更新数据时出现异常。", e);
            MobclickAgent.reportError(OSFlashActivity.this, "初始化读取新开奖数据时出现异常。\r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
        }

        // 启动时没有带入开奖数据，加载一些其他会用到的缓存（非紧急使用的）
        if (xml == null) {
            PeriodInfo period = null;
            try {
                // 强制从服务器获取当前期号信息
                period = OnlineDataManager.getCurrentPeriodInfo(true);
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), "初始化读取当前进行期数据时出现异常。", e);
                MobclickAgent.reportError(OSFlashActivity.this, "初始化读取当前进行期数据时出现异常。\r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
            }

            try {
                // 强制从服务器获取中奖统计
                OnlineDataManager.getCloudBoughtStatistics(true);
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), "初始化读取中奖统计数据时出现异常。", e);
                MobclickAgent.reportError(OSFlashActivity.this, "初始化读取中奖统计数据时出现异常。\r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
            }

            try {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // 获取当前可用的开奖走势图地址
                        OnlineDataManager.getLotteryChartsUrl(true);
                    }
                };
                thread.setName("非紧急数据加载线程");
                thread.start();

                // 从服务器更新预测参数
                ForecastParams.updateCloudForecastParams();
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), "初始化读取其他非紧急云端数据时出现异常。", e);
                MobclickAgent.reportError(OSFlashActivity.this, "初始化读取其他非紧急云端数据时出现异常。\r\n" + e + "\r\n" + ExceptionHandlingUtils.getStackTraceString(e));
            }

            // period stays null if getCurrentPeriodInfo threw or returned null. Posting to a
            // Handler on the main looper runs the toast on the main thread, whichever thread calls
            // this method.
            if (period == null) {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.Toast(getString(R.string.msg_forecast_no_periodinfo));
                    }
                });
            }
        }
    }

    /**
     * Creates the schema only when tbl_history_data is missing. If it exists, nothing runs and the
     * asset is not read.
     */
    private void initDB() throws IOException, XmlPullParserException {
        if (!DataUtils.checkTableExists("tbl_history_data")) {
            String sql = null;
            try {
                InputStream ic = getResources().getAssets().open("DDL.sql");
                ByteArrayOutputStream sc = new ByteArrayOutputStream();
                // Copies the asset one byte at a time until read returns -1 at end of stream. A
                // zero byte would also end the loop, since the test is ich > 0.
                for (int ich = ic.read(); ich > 0; ich = ic.read()) {
                    sc.write(ich);
                }
                // toString decodes the bytes with the platform default charset.
                sql = sc.toString();
            } catch (IOException e) {
                Log.e(this.getClass().getSimpleName(), "创建数据库失败，建表sql打开失败。", e);
            }

            if (!TextUtils.isEmpty(sql)) {
                // Splitting on every semicolon gives one statement per piece. A semicolon inside a
                // string literal or trigger body would split that statement.
                String[] sqls = sql.split(";");
                try {
                    for (String s:sqls) {
                        // The first SQLException exits the loop, so statements after the failing
                        // one are not executed.
                        DataUtils.execSQL(s);
                    }
                } catch (SQLException e) {
                    Log.e(this.getClass().getSimpleName(), "创建数据库失败，建表sql执行失败。", e);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelrimex.common.activities.FlashBaseActivity#getLayoutId()
     */
    @Override
    public Object getLayoutId() {
        // The base class uses this layout. The flash_imgIcon and flash_shoufa ids that findViews
        // looks up must exist in it.
        return R.layout.flash_page_layout;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pelrimex.common.activities.FlashBaseActivity#getNextPageClass()
     */
    @Override
    public Class<?> getNextPageClass() {
        return MainTabPageActivity.class;
    }

    /**
     * 需要提供向下一页面传递的自定义数据，返回空表示不传递自定义数据
     */
    @Override
    public Bundle getBundleForNextPage() {
        // Null when neither history processing nor any promotion callback created a Bundle.
        // Entries added by promotion callbacks are present only if they ran before the base class
        // reads this.
        return bundle;
    }

    /**
     * 提供当前页面的初始化是否已经全部完成，返回false表示异步初始化还没有执行完成。
     */
    @Override
    public boolean initialCompleted() {
        // Example: after asyncInitialization returns, initializing is false, but the result stays
        // false until either promotion callback sets initialPromotion.
        return !initializing && initialPromotion;
    }
}
