/*
 * Builds the About page: a version line whose last four characters get a separate font size,
 * contact labels, and three tappable rows that open text or donation pages, plus a QQ label that
 * asks to join a group. onCreate runs a fixed order: look up views, size and pad them from the
 * screen width and AppContext metrics, fill in text, then attach listeners. Each listener keeps
 * its own last-accepted-tap time and ignores taps that come too soon after it.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.OSAppUtils;

public class ContentAboutActivity extends OSContentBaseActivity<Void, Void> {

    private ImageView imgIcon;
    private TextView txtVersion;

    private LinearLayout linearSellService;
    private LinearLayout linearForecastInstruction;
    private LinearLayout linearDonation;

    private TextView txtqq, txtWeixin;

    private LinearLayout baseContainer;
    private LinearLayout topContainer;

    /**
     * Turned off because every value shown here comes from string resources and AppContext inside
     * populateData, so nothing has to be loaded first.
     */
    @Override
    protected boolean isLoaderEnabled() {
        return false;
    }

    @Override
    protected View getContentView() {
        return inflateView(R.layout.lt_page_about);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.about);

        // findViews must run first: formatViews, populateData and setEventListeners all
        // dereference the fields it assigns and would throw NullPointerException before it.
        this.findViews();
        this.formatViews();

        this.populateData();

        this.setEventListeners();
    }

    private void populateData() {
        String versionName = AppContext.getAppVersionName();
        String version = this.getString(R.string.page_about_version, versionName);

        SpannableString spanString = new SpannableString(version);
        // The span always covers the final four characters of the formatted string, so a
        // 12-character string is resized over 8..12. A formatted string shorter than four
        // characters makes the start negative and setSpan throws.
        spanString.setSpan(new AbsoluteSizeSpan(AppContext.getMagnetFontSize()), version.length() - 4, version.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtVersion.setText(spanString);

        txtWeixin.setText(this.getString(R.string.page_about_weixin_lbl, this.getResources().getString(R.string.page_about_weixin)));
    }

    private void formatViews() {
        ScreenAdapter screenAdapter = ScreenAdapter.getInstance(this);
        // The icon becomes a square 30% of the device width; on a 1080 px wide screen that is
        // (int) 324.0 = 324 px for both sides. The params are changed in onCreate, before the
        // first layout pass reads them.
        int width = (int) (screenAdapter.getDeviceWidth() * 0.30f);
        imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgIcon.getLayoutParams().width = width;
        imgIcon.getLayoutParams().height = width;

        int margin = AppContext.getDefaultMargin();
        // Both containers get the same vertical padding, while txtVersion below gets double the
        // margin above it and a single margin below.
        baseContainer.setPadding(0, margin, 0, margin);
        topContainer.setPadding(0, margin, 0, margin);
        ((ViewGroup.MarginLayoutParams) txtVersion.getLayoutParams()).bottomMargin = margin;
        ((ViewGroup.MarginLayoutParams) txtVersion.getLayoutParams()).topMargin = margin * 2;
        txtVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());

        formatBaseContainer(baseContainer);
        formatLinearContainer(linearForecastInstruction);
        formatLinearContainer(linearSellService);
        formatLinearContainer(linearDonation);
    }

    /**
     * Only direct TextView children are resized; nested views and non-text children keep their
     * layout sizes. The parameter shadows the field of the same name.
     */
    private void formatBaseContainer(ViewGroup baseContainer) {
        for(int i = 0; i < baseContainer.getChildCount(); i++) {
            View v = baseContainer.getChildAt(i);
            if(v instanceof TextView) {
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getMagnetFontSize());
            }
        }
    }

    /**
     * Applied to each of the three clickable rows: the row height is 64 units scaled by
     * ScreenAdapter, padding is the default margin on all sides, ImageView children are styled as
     * detail indicators and text children use the content font size.
     */
    private void formatLinearContainer(LinearLayout container) {
        int margin = AppContext.getDefaultMargin();
        ((ViewGroup.MarginLayoutParams)container.getLayoutParams()).height = ScreenAdapter.getInstance().ComputeHeight(64);
        container.setPadding(margin, margin, margin, margin);
        for(int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if(v instanceof ImageView) {
                LayoutUtils.formatDetailIndicator((ImageView)v);
            } else if(v instanceof TextView) {
                ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
            }
        }
    }

    private void setEventListeners() {
        linearForecastInstruction.setOnClickListener(new View.OnClickListener() {

            // Per-listener state; starting at 0 makes the first tap always pass the time check.
            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                // Debounce: a tap within 800 ms of the last accepted one is dropped, so a quick
                // double tap does not open the page twice.
                if(System.currentTimeMillis() - lastClick < 800) {
                    return;
                }

                lastClick = System.currentTimeMillis();

                // Title and body travel under ContentTextAreaActivity's own keys, so the same text
                // page shows whichever pair is put here.
                Bundle bundle = new Bundle();
                bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title, ContentAboutActivity.this.getString(R.string.forecast_instruction));
                bundle.putSerializable(ContentTextAreaActivity.Data_Key_Content, ContentAboutActivity.this.getString(R.string.text_about));

                ActivityUtils.changeActivity(ContentAboutActivity.this, ContentTextAreaActivity.class, bundle);
            }
        });

        linearSellService.setOnClickListener(new View.OnClickListener() {

            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                if(System.currentTimeMillis() - lastClick < 800) {
                    return;
                }

                lastClick = System.currentTimeMillis();

                // Same pattern as the forecast row, with the sell-service title and text.
                Bundle bundle = new Bundle();
                bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title, ContentAboutActivity.this.getString(R.string.sell_service));
                bundle.putSerializable(ContentTextAreaActivity.Data_Key_Content, ContentAboutActivity.this.getString(R.string.text_sellService));

                ActivityUtils.changeActivity(ContentAboutActivity.this, ContentTextAreaActivity.class, bundle);
            }
        });

        linearDonation.setOnClickListener(new View.OnClickListener() {

            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                if(System.currentTimeMillis() - lastClick < 800) {
                    return;
                }

                lastClick = System.currentTimeMillis();

                // No bundle is needed; the donation page is opened with no extras.
                ActivityUtils.changeActivity(ContentAboutActivity.this, ContentDonationActivity.class);
            }
        });

        txtqq.setOnClickListener(new View.OnClickListener() {

            private long lastClick = 0;

            @Override
            public void onClick(View v) {
                // This label uses a shorter 500 ms window than the rows.
                if(System.currentTimeMillis() - lastClick < 500) {
                    return;
                }

                lastClick = System.currentTimeMillis();

                // The group key comes from a string resource and is handed unchanged to
                // OSAppUtils.joinQQGroup.
                OSAppUtils.joinQQGroup(ContentAboutActivity.this, ContentAboutActivity.this.getResources().getString(R.string.app_responsiblity_qqun_key));
            }
        });
    }

    /**
     * The casts must match the view types declared in lt_page_about; a type mismatch throws
     * ClassCastException, and an id missing from the layout leaves the field null.
     */
    private void findViews() {
        baseContainer = (LinearLayout) this.findViewById(R.id.about_baseContainer);
        topContainer = (LinearLayout) this.findViewById(R.id.about_topContainer);
        imgIcon = (ImageView) this.findViewById(R.id.about_imgIcon);
        txtVersion = (TextView) this.findViewById(R.id.about_version);

        linearForecastInstruction = (LinearLayout) this.findViewById(R.id.about_forecast_instruction);
        linearSellService = (LinearLayout) this.findViewById(R.id.about_sellService);
        linearDonation = (LinearLayout)this.findViewById(R.id.about_donation);

        txtqq = (TextView) this.findViewById(R.id.about_qq_number);
        txtWeixin = (TextView) this.findViewById(R.id.about_weixin);
    }
}
