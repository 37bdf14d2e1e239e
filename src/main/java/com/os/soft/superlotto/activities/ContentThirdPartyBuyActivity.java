/*
 * Shows a lottery purchase web page for the cart plans passed in the intent extras, and records
 * the purchases the page reports back. onCreate binds the views, reads the plans, the multiple and
 * the add-on flag, then builds one URL that encodes every plan's red and blue numbers and loads it
 * into a WebView. The page calls back through the JSLocalObject bridge. A successful report is
 * parsed into BoughtPlan objects, each matched against the cart plans to inherit a source type and
 * forecast parameters, then handed to BoughtPlan.insertBatch and
 * OnlineDataManager.reportBoughtPlans. OSWebViewClient keeps the WebView hidden behind a progress
 * bar until a page finishes, and shows a local error page if loading fails.
 */
package com.os.soft.superlotto.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.FileUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.BoughtPlan;
import com.os.soft.superlotto.beans.ForecastParams;
import com.os.soft.superlotto.beans.ForecastPlan;
import com.os.soft.superlotto.beans.Plan;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.beans.PlanInCart;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 第三方购买界面。
 */
public class ContentThirdPartyBuyActivity extends OSContentBaseActivity<Void, Void> {
    /** Data参数KEY,购物车中的方案列表。 */
    @SuppressWarnings("hiding")
    public static final String Data_Key_Plans           = "plans";        //$NON-NLS-1$
    /** Data参数KEY,购买倍数 */
    @SuppressWarnings("hiding")
    public static final String Data_Key_Multiple        = "multiple";     //$NON-NLS-1$
    /** Data参数KEY,是否追加方案 */
    public static final String Data_Key_Zhuijia         = "zhuijia";      //$NON-NLS-1$

    /** 第三方购买网页控件 */
    private WebView            webView                  = null;
    /** 网络加载进度条。 */
    private ProgressBar        progressBar              = null;

    /** 购物车中方案。 */
    private ArrayList<Plan>    plans;
    /** 是否追加方案。 */
    private boolean            isZhuijia;
    /** 购买倍数 */
    private int                multiple;

    /**
     * Fixed flags answered to the base activity; this screen turns off the loader, the left logo
     * and the right button, and forces the cart handle hidden.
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

    @Override
    protected boolean forceHideCartHandle() {
        return true;
    }

    /**
     * The shared layout must contain the webview_webview and webview_progressBar ids, because
     * findViews casts them without checking.
     */
    @Override
    protected View getContentView() {
        return this.inflateView(R.layout.lt_common_webview);
    }

    /**
     * The order matters: populateData needs the views bound by findViews and the plans and
     * multiple read by getData to build the URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.thirdparty_buy);
        this.findViews();
        this.getData();
        this.populateData();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed after the base teardown and then set to null, so the null check
        // in onBackPressed still holds after destruction.
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's own history first, and only leaves the activity when the
        // WebView has nothing left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** find controls in the content. */
    private void findViews() {
        webView = (WebView) this.findViewById(R.id.webview_webview);
        progressBar = (ProgressBar) this.findViewById(R.id.webview_progressBar);
    }

    /** 加载数据 */
    private void populateData() {
        // The URL is built before the WebView is configured; it is an empty string when there are
        // no plans.
        String url = this.getBuyLotteryUrl();

        // The WebView stays hidden until onPageFinished or onReceivedError makes it visible, so
        // only the progress bar shows during the first load.
        this.webView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        // Both dimensions are scaled through ComputeWidth, so the bar's height follows the same
        // width-based scale as its width.
        this.progressBar.getLayoutParams().width = ScreenAdapter.getInstance().ComputeWidth(416);
        this.progressBar.getLayoutParams().height = ScreenAdapter.getInstance().ComputeWidth(40);
        Drawable progressBarDraweable = this.getResources().getDrawable(R.drawable.lt_common_progress_bg);
        this.progressBar.setProgressDrawable(progressBarDraweable);
        this.progressBar.setMax(300);

        this.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        this.webView.getSettings().setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache.
        this.webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the inner JSLocalObject under the name confirm_buy_external; only its
        // @JavascriptInterface methods are callable from the page.
        this.webView.addJavascriptInterface(new JSLocalObject(), "confirm_buy_external"); //$NON-NLS-1$
        this.webView.setWebViewClient(new OSWebViewClient());
        this.webView.loadUrl(url);
    }

    /** 获取界面数据。 */
    private void getData() {
        // The plans must arrive as an ArrayList and the multiple as an Integer, or the activity
        // finishes. A missing add-on flag reads as false, which is the Bundle.getBoolean default.
        Bundle data = this.getIntent().getExtras();
        Serializable plansObj = data.getSerializable(Data_Key_Plans);
        Serializable qihaoObj = data.getSerializable(Data_Key_Multiple);
        boolean isZhui = data.getBoolean(Data_Key_Zhuijia);

        if (plansObj == null || (!(plansObj instanceof ArrayList<?>)) || //
                qihaoObj == null || (!(qihaoObj instanceof Integer))) {
            Log.w(this.getClass().getSimpleName(), "传入方案或期号为空或非法。"); //$NON-NLS-1$
            this.finish();
            return;
        }

        // The element type is not checked here; a list holding anything other than Plan fails
        // later, when elements are read in getBuyLotteryUrl.
        this.plans = (ArrayList<Plan>) plansObj;
        this.multiple = (Integer) qihaoObj;
        this.isZhuijia = isZhui;
    }

    /** 构造购买彩种地址。 */
    @SuppressWarnings("boxing")
    private String getBuyLotteryUrl() {
        String result = "";
        // For each plan this produces "redDans@redTuos#blueDans@blueTuos", with the "dans@" part
        // dropped when a zone has no dan numbers. Plans are joined by "|", and a parallel play
        // code is produced for each plan.
        if (!AlgorithmicUtils.isEmpty(this.plans)) {
            StringBuffer params = new StringBuffer();
            StringBuilder codeType = new StringBuilder();
            for (int i = 0; i < this.plans.size(); i++) {
                Plan plan = this.plans.get(i);

                // Plans with no details add nothing to either string.
                if (plan.getPlanDetails() == null || plan.getPlanDetails().isEmpty()) {
                    continue;
                }

                // 排序号码
                LayoutUtils.sortBalls(plan.getPlanDetails());

                // sortBalls above reorders the cart plan's own detail list in place.
                // lookForCartPlan later depends on this when it compares the lists position by
                // position.
                StringBuffer redTuos = new StringBuffer();
                StringBuffer blueDans = new StringBuffer();
                StringBuffer redDans = new StringBuffer();
                StringBuffer blueTuos = new StringBuffer();

                // Counts every blue number, dan or not. It is only used to tell a plain single bet
                // from a multiple one.
                int blueNumber = 0;
                for (PlanDetail detail : plan.getPlanDetails()) {
                    if ("red".equalsIgnoreCase(detail.getColor())) { //$NON-NLS-1$
                        if (detail.isDan()) {
                            // Zero-padded to two digits, so 5 becomes "05". Each number is
                            // followed by a comma that is trimmed after the loop.
                            redDans.append(String.format("%1$02d", detail.getNumber())); //$NON-NLS-1$
                            redDans.append(","); //$NON-NLS-1$
                        } else {
                            redTuos.append(String.format("%1$02d", detail.getNumber())); //$NON-NLS-1$
                            redTuos.append(","); //$NON-NLS-1$
                        }
                    } else if ("blue".equalsIgnoreCase(detail.getColor())) { //$NON-NLS-1$
                        if (detail.isDan()) {
                            blueDans.append(String.format("%1$02d", detail.getNumber())); //$NON-NLS-1$
                            blueDans.append(","); //$NON-NLS-1$
                        } else {
                            blueTuos.append(String.format("%1$02d", detail.getNumber())); //$NON-NLS-1$
                            blueTuos.append(","); //$NON-NLS-1$
                        }
                        blueNumber++;
                    }
                }

                // Removes the trailing comma left by the append loop, e.g. "03,07," becomes
                // "03,07"; empty buffers are left as they are.
                if (redDans.length() > 0) {
                    redDans.deleteCharAt(redDans.length() - 1);
                }
                if (redTuos.length() > 0) {
                    redTuos.deleteCharAt(redTuos.length() - 1);
                }
                if (blueDans.length() > 0) {
                    blueDans.deleteCharAt(blueDans.length() - 1);
                }
                if (blueTuos.length() > 0) {
                    blueTuos.deleteCharAt(blueTuos.length() - 1);
                }

                String redNums, blueNums;

                // Example: red dan 03 with tuos 07,09,15,22,30 gives "03@07,09,15,22,30"; with no
                // red dans it is just the tuo list.
                redNums = redDans.length() > 0 ? //$NON-NLS-1$
                redDans.toString() + "@" + redTuos.toString() : redTuos.toString(); //$NON-NLS-1$
                blueNums = blueDans.length() > 0 ? //$NON-NLS-1$
                blueDans.toString() + "@" + blueTuos.toString() : blueTuos.toString(); //$NON-NLS-1$

                // Red and blue zones are joined with "#", e.g. "01,05,12,20,33#03,09".
                params.append(redNums).append("#").append(blueNums); //$NON-NLS-1$

                // Any dan number in either zone selects the dan-tuo code. Otherwise the plan
                // counts as a plain bet only when it has exactly 7 numbers, 2 of them blue. For
                // example, 5 red + 2 blue is plain, while 6 red + 2 blue (8 numbers) is multiple.
                if (redDans.length() > 0 || blueDans.length() > 0) {
                    codeType.append("113-00-03"); // 胆拖 //$NON-NLS-1$
                } else {
                    if (plan.getPlanDetails().size() == 7 && blueNumber == 2) {
                        codeType.append("113-00-01"); // 普通投注。 //$NON-NLS-1$
                    } else {
                        codeType.append("113-00-02"); // 复式投注。 //$NON-NLS-1$
                    }
                }

                // Separators go between plans only, so both strings keep the same plan order and
                // count of "|" markers.
                if (i < this.plans.size() - 1) {
                    params.append("|"); //$NON-NLS-1$
                    codeType.append("|"); //$NON-NLS-1$
                }
            }
            String u = null, c = null;
            try {
                // Encoding turns the separators into %2C for ",", %40 for "@", %23 for "#" and %7C
                // for "|", so they survive as query values. "UTF8" is an accepted alias of the
                // UTF-8 charset.
                u = URLEncoder.encode(params.toString(), "UTF8"); //$NON-NLS-1$
                c = URLEncoder.encode(codeType.toString(), "UTF8"); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                Log.e(this.getClass().getSimpleName(), "Url编码时出现异常。", e); //$NON-NLS-1$
            }
            // The encoded play codes fill playcode, the encoded number list fills datalist, and
            // the multiple read from the extras fills multi.
            result = String.format("https://m.cai88.com/daletou/confirm.html?tid=897&n=ChaoJiDaLeTou&playcode=%1s&datalist=%2$s&multi=%3$s", //$NON-NLS-1$
                    c, u, multiple);
        }

        return result;
    }

    /**
     * 提供给JavaScript的java接口对象，该接口的方法由网页中的JavaScript直接调用。
     */
    private final class JSLocalObject {
        /**
         * 供网页JavaScript调用的回调方法，与JSLocalObject中showSource的方法重载。
         * 
         * @param numbers
         *            网页购买的号码数据。
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void showSource(String numbers) {
            // Passes an empty czQiHao, so the isEmpty check in the four-argument overload fails
            // and nothing is recorded.
            this.showSource("", "", numbers, 0);
        }

        /**
         * 供网页JavaScript调用的回调方法，与JSLocalObject中showSource的方法重载。
         */
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void showSource(String userid, String czQihao, String numbers, String playcode, int issue,
                String multi, int cb) {
            // Only userid, czQihao, numbers and issue are forwarded; playcode, multi and cb are
            // not used.
            this.showSource(userid, czQihao, numbers, issue);
        }

        /**
         * 供网页JavaScript调用的回调方法，与JSLocalObject中showSource的方法重载。
         * 
         * @param uid
         *            用户账号
         * @param czQiHao
         *            彩种与期号，以"&"分隔。
         * @param numbers
         *            购买的方案号码。
         * @param issue
         *            追号期数。
         */
        @JavascriptInterface
        public void showSource(String uid, String czQiHao, String numbers, int issue) {
            // Bridge methods are called on a thread owned by the WebView, not the UI thread.
            // setResult, parsing, insertBatch and reportBoughtPlans all run there.
            if (!TextUtils.isEmpty(czQiHao)) {
                String[] strs = czQiHao.split("&"); // "ChaoJiDaLeTou&110114"
                // Needs at least two "&" parts, with the first matching the expected lottery name
                // case-insensitively. The second part is the period, which buildBoughtPlan parses
                // as an int.
                if (strs.length > 1 && strs[0].equalsIgnoreCase("ChaoJiDaLeTou")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    String qihao = strs[1];

                    // The OK result is set before parsing, so the caller sees RESULT_OK even if
                    // parsing the numbers later throws.
                    ContentThirdPartyBuyActivity.this.setResult(RESULT_OK);
                    Log.d(this.getClass().getSimpleName(), "彩巴巴购买成功！：\r\n" + numbers); //$NON-NLS-1$

                    // Parsed plans are inserted locally and then reported online in that order, as
                    // one batch per callback.
                    List<BoughtPlan> plans = this.parseResult(uid, qihao, numbers, issue);
                    BoughtPlan.insertBatch(plans);
                    OnlineDataManager.reportBoughtPlans(plans);
                }
            }
        }

        /**
         * 解析网页上传过来的方案。
         * 
         * @param uid
         *            用户ID
         * @param qihao
         *            期号
         * @param plans
         *            方案号码。
         * @param issue
         *            追号期数。
         */
        private List<BoughtPlan> parseResult(String uid, String qihao, String plans, int issue) {
            List<BoughtPlan> result = new ArrayList<BoughtPlan>();
            // Plans are split on the HTML-escaped "&amp;" first. Only when that yields a single
            // piece is a plain "&" tried; a one-plan string gives one piece either way.
            String resultInfo = plans.trim();
            String[] numbers = resultInfo.split("&amp;"); //$NON-NLS-1$
            if (numbers.length == 1) {
                numbers = resultInfo.split("&"); //$NON-NLS-1$
            }
            for (String planNumber : numbers) {
                // Each plan must contain "#"; arr[0] is the red zone and arr[1] the blue zone.
                String[] arr = planNumber.split("#"); //$NON-NLS-1$
                String red = arr[0];
                String blue = arr[1];

                BoughtPlan boughtPlan = null;

                // 非胆拖，标准复式。
                if (!red.contains("@") && !blue.contains("@")) { //$NON-NLS-1$ //$NON-NLS-2$
                    String[] redNumbers = red.split(","); //$NON-NLS-1$
                    String[] blueNumbers = blue.split(","); //$NON-NLS-1$
                    if (redNumbers.length >= 5 && blueNumbers.length != 0) {
                        boughtPlan = this.buildBoughtPlan(planNumber, redNumbers, blueNumbers, uid, qihao, issue);
                    } else {
                        continue;
                    }
                } else { // 胆拖号码
                    // 只有一区有胆码时，另一区没有"@"，其胆码为空。
                    String[] reds = red.contains("@") ? red.split("@") : new String[] { null, red }; //$NON-NLS-1$
                    String[] blues = blue.contains("@") ? blue.split("@") : new String[] { null, blue }; //$NON-NLS-1$
                    String dan1 = reds[0];
                    String rTuo = reds[1];
                    String dan2 = blues[0];
                    String bTuo = blues[1];

                    String[] redDans = dan1 == null ? new String[0] : dan1.split(","); //$NON-NLS-1$
                    String[] redTuos = rTuo.split(","); //$NON-NLS-1$
                    String[] blueDans = dan2 == null ? new String[0] : dan2.split(","); //$NON-NLS-1$
                    String[] blueTuos = bTuo.split(","); //$NON-NLS-1$

                    // Dan-tuo plans are not checked for a minimum count here, unlike standard
                    // plans.
                    boughtPlan = this.buildBoughtPlan(planNumber, redDans, redTuos, blueDans, blueTuos, //
                            uid, qihao, issue);
                }

                // 排序方案号
                LayoutUtils.sortBalls(boughtPlan.getPlanDetails());

                // 查找购物车中的方案，跟从网页上返回的方案，找其PlanInCart。
                Plan planInCart = this.lookForCartPlan(boughtPlan.getPlanDetails());

                // A matched cart plan's source type replaces the default 0 set by buildBoughtPlan.
                // Unmatched plans keep 0 and have no parameters.
                if (planInCart != null) {
                    boughtPlan.setSourcetype(planInCart.getSourcetype());

                    // Forecast plans always copy their parameter id and the parameters loaded by
                    // that id, after the period comparison.
                    if (planInCart instanceof ForecastPlan) {
                        ForecastPlan forecastPlan = (ForecastPlan) planInCart;

                        // 购买期号晚于方案期号时，来源类型改为3。
                        if (boughtPlan.getPeriod() > forecastPlan.getPeriod()) {
                            boughtPlan.setSourcetype(3);
                        }

                        boughtPlan.setParamsId(forecastPlan.getParamId());

                        ForecastParams params = ForecastParams.getForecastParamsById(forecastPlan.getParamId());
                        boughtPlan.setParams(params);
                    } else if (planInCart instanceof PlanInCart) {
                        PlanInCart cartPlan = (PlanInCart) planInCart;

                        // Types 10, 11, 12 and 99 get the same period check and parameters as
                        // forecast plans. Type 3 copies the parameters without a period check. Any
                        // other type keeps only the copied source type.
                        switch (cartPlan.getSourcetype()) {
                            case 10:
                            case 11:
                            case 12:
                            case 99:
                                // 购买期号晚于方案期号时，来源类型改为3。
                                if (boughtPlan.getPeriod() > cartPlan.getPeriod()) {
                                    boughtPlan.setSourcetype(3);
                                }

                                boughtPlan.setParamsId(cartPlan.getParamId());
                                ForecastParams params = ForecastParams.getForecastParamsById(cartPlan.getParamId());
                                boughtPlan.setParams(params);
                                break;
                            case 3:
                                boughtPlan.setParamsId(cartPlan.getParamId());
                                ForecastParams fParams = ForecastParams.getForecastParamsById(cartPlan.getParamId());
                                boughtPlan.setParams(fParams);
                        }
                    }
                }

                result.add(boughtPlan);
            }
            return result;
        }

        /**
         * 彩巴巴胆拖方案构建。
         */
        private BoughtPlan buildBoughtPlan(String planNumber, String[] redDans, String[] reTuos, //
                String[] blueDans, String[] blueTuos, //
                String uid, String qihao, int issue) {
            // The bet count comes from the four zone sizes, and the score from the four arrays
            // with a fixed argument of 5. Both are computed before any entry is parsed, so
            // unparsable entries still count here.
            int planCount = LotteryUtils.computeBetCount( //
                    redDans.length, reTuos.length, blueDans.length, blueTuos.length);
            float defaultScore = LotteryUtils.computePlanScore( //
                    redDans, reTuos, blueDans, blueTuos, //
                    5);

            BoughtPlan boughtPlan = new BoughtPlan();
            boughtPlan.setLttype("dlt"); //$NON-NLS-1$
            boughtPlan.setCreatedate(StringUtils.formatNowDateTime());
            boughtPlan.setCount(planCount);
            boughtPlan.setScore(defaultScore);
            boughtPlan.setMultiple(ContentThirdPartyBuyActivity.this.multiple);
            boughtPlan.setZhuijia(ContentThirdPartyBuyActivity.this.isZhuijia);
            boughtPlan.setUserId(uid);
            boughtPlan.setFollowups(issue);
            // An empty or non-numeric period is logged and left at the BoughtPlan default.
            if (!TextUtils.isEmpty(qihao)) {
                try {
                    boughtPlan.setPeriod(Integer.parseInt(qihao));
                } catch (NumberFormatException e) {
                    Log.e(this.getClass().getSimpleName(), "购买成功返回期号非法。", e);
                }
            }
            // 0 is the default source type until parseResult copies one from a matching cart plan.
            boughtPlan.setSourcetype(0);
            List<PlanDetail> planDetails = new ArrayList<PlanDetail>();
            boughtPlan.setPlanDetails(planDetails);

            // Each zone becomes PlanDetail entries with its colour and dan flag. A non-numeric or
            // empty entry, such as the single "" that splitting an empty zone gives, is logged and
            // skipped. The detail list can then be shorter than the input, which stops it matching
            // a cart plan by size.
            for (String number : redDans) {
                try {
                    PlanDetail planDetail = new PlanDetail();
                    planDetail.setColor("red"); //$NON-NLS-1$
                    planDetail.setNumber(Integer.parseInt(number));
                    planDetail.setDan(true);
                    planDetails.add(planDetail);
                } catch (NumberFormatException e) {
                    Log.e(this.getClass().getSimpleName(), "购买成功返回方案号码解析失败。", e);
                }
            }
            for (String number : reTuos) {
                try {
                    PlanDetail planDetail = new PlanDetail();
                    planDetail.setColor("red"); //$NON-NLS-1$
                    planDetail.setNumber(Integer.parseInt(number));
                    planDetail.setDan(false);
                    planDetails.add(planDetail);
                } catch (NumberFormatException e) {
                    Log.e(this.getClass().getSimpleName(), "购买成功返回方案号码解析失败。", e);
                }
            }
            for (String number : blueDans) {
                try {
                    PlanDetail planDetail = new PlanDetail();
                    planDetail.setColor("blue"); //$NON-NLS-1$
                    planDetail.setNumber(Integer.parseInt(number));
                    planDetail.setDan(true);
                    planDetails.add(planDetail);
                } catch (NumberFormatException e) {
                    Log.e(this.getClass().getSimpleName(), "购买成功返回方案号码解析失败。", e);
                }
            }
            for (String number : blueTuos) {
                try {
                    PlanDetail planDetail = new PlanDetail();
                    planDetail.setColor("blue"); //$NON-NLS-1$
                    planDetail.setNumber(Integer.parseInt(number));
                    planDetail.setDan(false);
                    planDetails.add(planDetail);
                } catch (NumberFormatException e) {
                    Log.e(this.getClass().getSimpleName(), "购买成功返回方案号码解析失败。", e);
                }
            }
            return boughtPlan;
        }

        /**
         * 标准彩巴巴方案构建。
         * 
         * @param planNumber
         *            格式：9,10,11,20,32#11,09
         */
        @SuppressWarnings("boxing")
        private BoughtPlan buildBoughtPlan(String planNumber, String[] redNumbers, String[] blueNumbers, //
                String uid, String qihao, int issue) {
            // The count uses only the zone sizes; the score is computed from the raw number
            // string, e.g. "9,10,11,20,32#11,09".
            int planCount = LotteryUtils.computePlanCount(redNumbers.length, blueNumbers.length);
            float defaultScore = LotteryUtils.computePlanScore(planNumber);

            BoughtPlan boughtPlan = new BoughtPlan();
            boughtPlan.setLttype("dlt"); //$NON-NLS-1$
            boughtPlan.setCreatedate(StringUtils.formatNowDateTime());
            boughtPlan.setCount(planCount);
            boughtPlan.setScore(defaultScore);
            boughtPlan.setMultiple(ContentThirdPartyBuyActivity.this.multiple);
            boughtPlan.setZhuijia(ContentThirdPartyBuyActivity.this.isZhuijia);
            boughtPlan.setUserId(uid);
            boughtPlan.setFollowups(issue);
            if (!TextUtils.isEmpty(qihao)) {
                try {
                    boughtPlan.setPeriod(Integer.parseInt(qihao));
                } catch (NumberFormatException e) {
                    Log.e(this.getClass().getSimpleName(), "购买成功返回期号非法。", e);
                }
            }
            boughtPlan.setSourcetype(0);
            List<PlanDetail> planDetails = new ArrayList<PlanDetail>();
            boughtPlan.setPlanDetails(planDetails);
            // Standard plans leave the dan flag unset on every detail. Non-numeric entries are
            // logged and skipped, as in the dan-tuo builder.
            for (String redNumber : redNumbers) {
                try {
                    PlanDetail planDetail = new PlanDetail();
                    planDetail.setColor("red"); //$NON-NLS-1$
                    planDetail.setNumber(Integer.parseInt(redNumber));
                    planDetails.add(planDetail);
                } catch (NumberFormatException e) {
                    Log.e(this.getClass().getSimpleName(), "购买成功返回方案号码解析失败。", e);
                }
            }
            for (String blueNumber : blueNumbers) {
                try {
                    PlanDetail planDetail = new PlanDetail();
                    planDetail.setColor("blue"); //$NON-NLS-1$
                    planDetail.setNumber(Integer.parseInt(blueNumber));
                    planDetails.add(planDetail);
                } catch (NumberFormatException e) {
                    Log.e(this.getClass().getSimpleName(), "购买成功返回方案号码解析失败。", e);
                }
            }
            return boughtPlan;
        }

        /**
         * 查找购物车中的方案。
         * 
         * @param planDetailsInBought
         *            彩巴巴返回的方案详细号码。
         */
        private Plan lookForCartPlan(List<PlanDetail> planDetailsInBought) {
            Plan planInCart = null;
            // Linear search over the cart; the first plan whose sorted details match wins, and
            // null means no match.
            for (Plan plan : ContentThirdPartyBuyActivity.this.plans) {
                // 查找彩巴巴返回的购买方案，是否在购物车。
                boolean isFound = false;
                List<PlanDetail> dts = plan.getPlanDetails();
                // Sizes must be equal before a position-by-position comparison of colour,
                // case-insensitive, and number. The dan flag is not compared, so a dan and a tuo
                // with the same colour and number match.
                if (dts != null && dts.size() == planDetailsInBought.size()) {
                    isFound = true;
                    for (int i = 0; i < dts.size(); i++) {
                        PlanDetail d1 = dts.get(i);
                        PlanDetail d2 = planDetailsInBought.get(i);
                        if (!d1.getColor().equalsIgnoreCase(d2.getColor()) || d1.getNumber() != d2.getNumber()) {
                            isFound = false;
                            break;
                        }
                    }
                }
                if (isFound) {
                    planInCart = plan;
                    break;
                }
            }
            return planInCart;
        }
    }

    /**
     * 网页载入处理类。
     */
    private class OSWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(this.getClass().getSimpleName(), "WebKit开始加载网络路径" + url); //$NON-NLS-1$
            // Network images stay blocked while a page loads and are unblocked in onPageFinished.
            ContentThirdPartyBuyActivity.this.webView.getSettings().setBlockNetworkImage(true);
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs only for a non-empty URL. Then the progress bar is hidden, images are unblocked
            // and the WebView is shown and given focus.
            if (!AlgorithmicUtils.isEmpty(url)) {
                ContentThirdPartyBuyActivity.this.webView.getSettings().setBlockNetworkImage(false);
                ContentThirdPartyBuyActivity.this.progressBar.setVisibility(View.GONE);
                if (ContentThirdPartyBuyActivity.this.webView.getVisibility() != View.VISIBLE) {
                    ContentThirdPartyBuyActivity.this.webView.setVisibility(View.VISIBLE);
                }
                ContentThirdPartyBuyActivity.this.webView.requestFocus();
            }
        }

        @SuppressWarnings("synthetic-access")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The failure is logged first, then the page is replaced with a local error page
            // instead of the WebView's default error display.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.w(this.getClass().getSimpleName(), "加载URL时出现错误，URL:" + failingUrl + "   error:" + errorCode + "   description:" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

                    + description);

            // The template comes from the app assets and carries the placeholders {_1_} for the
            // background colour and {_2_} for the error text.
            InputStream input = FileUtils.getAssetsInputStream("html/errorpage.html");
            String html = FileUtils.getStreamContent(input);

            // 获取当前活动的颜色，设置给.页面背景色。
            int backGroundColor = getResources().getColor(R.color.bg_base);
            int red = Color.red(backGroundColor);
            int green = Color.green(backGroundColor);
            int blue = Color.blue(backGroundColor);
            // Builds "#" followed by the hex of the red, green and blue channels of the theme's
            // base background colour.
            String bgColor = "#" + Integer.toHexString(red) + Integer.toHexString(green) + Integer.toHexString(blue); //$NON-NLS-1$

            html = html.replaceAll("\\{_1_\\}", bgColor); //$NON-NLS-1$
            html = html.replaceAll("\\{_2_\\}", description); //$NON-NLS-1$

            // Using the asset folder as the base URL lets relative references inside the template
            // resolve against html/ in the assets. The template's own path is kept as the history
            // URL.
            view.loadDataWithBaseURL("file:///android_asset/html/", // //$NON-NLS-1$
                    html,
                    "text/html", // //$NON-NLS-1$
                    "UTF-8", //$NON-NLS-1$
                    "file:///android_asset/html/errorpage.html"); //$NON-NLS-1$

            // Same reveal as onPageFinished, so a failed first load still replaces the progress
            // bar with the visible WebView.
            ContentThirdPartyBuyActivity.this.progressBar.setVisibility(View.GONE);
            if (ContentThirdPartyBuyActivity.this.webView.getVisibility() != View.VISIBLE) {
                ContentThirdPartyBuyActivity.this.webView.setVisibility(View.VISIBLE);
            }

            ContentThirdPartyBuyActivity.this.webView.requestFocus();
        }
    }
}
