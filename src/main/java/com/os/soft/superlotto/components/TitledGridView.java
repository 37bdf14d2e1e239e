/*
 * Vertical panel with a title row (help button plus text) above a three-column table comparing two
 * groups of PlanStatistics. setDataSource rebuilds the table on each call. It picks the entries
 * whose source type group is 99 and 0, formats their totals, maxima, counts, hit ratio and return
 * rate, and adds one header row and five content rows through addHearderRow, addContentRow and
 * addCell. setTitle, setHelpContent and setHelpButtonVisible only change the title row and work
 * whether or not data has been set.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.PlanStatistics;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.dialogs.OSDialogFactory;
import com.os.soft.superlotto.utils.LayoutUtils;

import java.text.NumberFormat;
import java.util.List;

/**
 * 标题+表格形式的统计展示
 * 
 * 
 */
public class TitledGridView extends LinearLayout {

    private Button      btnHelp;
    private TextView    title;
    /**
     * Column 0 holds row labels, column 1 the group 99 values, column 2 the group 0 values.
     */
    private TableLayout table;

    public TitledGridView(Context context) {
        super(context);

        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bg_activity_bitmap);

        int defaultPadding = AppContext.getDefaultPadding();
        int defaultMergin = AppContext.getDefaultMargin();

        // 标题部分
        title = new TextView(context);
        title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
        title.setTextColor(getResources().getColor(R.color.text_content));
        ((MarginLayoutParams) title.getLayoutParams()).leftMargin = defaultMergin;

        btnHelp = new Button(context);
        // The help button is styled by LayoutUtils before being added to the title row.
        LayoutUtils.formatHelpButton(context, btnHelp);

        LinearLayout titlePane = new LinearLayout(context);
        titlePane.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titlePane.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        titlePane.setOrientation(LinearLayout.HORIZONTAL);
        titlePane.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Added before the title so the button sits to its left.
        titlePane.addView(btnHelp);
        titlePane.addView(title);

        addView(titlePane);

        // 表格部分
        table = new TableLayout(context);
        // The table spans the full width, inset by the default margin on both sides.
        MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = AppContext.getDefaultMargin();
        layoutParams.rightMargin = AppContext.getDefaultMargin();
        table.setLayoutParams(layoutParams);
        addView(table);
    }

    public void setDataSource(List<PlanStatistics> data) {
        // Clearing first keeps repeated calls from appending duplicate rows.
        table.removeAllViews();
        // 提取统计数据
        PlanStatistics statisticForForecast = null;
        PlanStatistics statisticForManulChoice = null;
        if (data != null && !data.isEmpty()) {
            // If several entries share a group the last one wins; entries of any other group are
            // ignored.
            for (PlanStatistics ps : data) {
                if (ps.getSourcetypegroup() == 99) {
                    statisticForForecast = ps;
                } else if (ps.getSourcetypegroup() == 0) {
                    statisticForManulChoice = ps;
                }
            }
        }// if

        // A missing group falls back to a default-constructed PlanStatistics, so the table always
        // gets both columns; a null or empty list takes this path for both.
        if (statisticForForecast == null) {
            statisticForForecast = new PlanStatistics();
        }
        if (statisticForManulChoice == null) {
            statisticForManulChoice = new PlanStatistics();
        }

        // 添加Table Header
        String[] headers = new String[] { getResources().getString(R.string.page_boughtstatistics_sourcetype),
                getResources().getString(R.string.page_boughtstatistics_forecast),
                getResources().getString(R.string.page_boughtstatistics_manual) };

        // Header order fixes the column order for every content row below.
        addHearderRow(headers);

        // 添加Table Row
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        String forecastSumReward = numberFormat.format(statisticForForecast.getSumaward());
        String manulChoiceSumReward = numberFormat.format(statisticForManulChoice.getSumaward());

        String forecastMaxReward = numberFormat.format(statisticForForecast.getMaxaward());
        String manulMaxReward = numberFormat.format(statisticForManulChoice.getMaxaward());

        String forecastBigReward = numberFormat.format(statisticForForecast.getBigawardcount());
        String manulBigReward = numberFormat.format(statisticForManulChoice.getBigawardcount());

        // Percent format multiplies by 100 and keeps at most one fraction digit and three integer
        // digits, e.g. 0.1234 becomes "12.3%" and 0.5 becomes "50%".
        NumberFormat formater = NumberFormat.getPercentInstance();
        formater.setMaximumFractionDigits(1);// 精确到 百分之0.0
        formater.setMaximumIntegerDigits(3);
        formater.setMinimumFractionDigits(0);
        formater.setMinimumIntegerDigits(1);

        String forecastHitRatio = formater.format(statisticForForecast.getHitratio());
        String manulHitRatio = formater.format(statisticForManulChoice.getHitratio());

        // getReturnRateString raises the shared formatter to four integer digits, so hit ratios
        // must be formatted before this call to keep their three-digit limit.
        String forecastReturnRate = getReturnRateString(statisticForForecast, formater);
        String manualReturnRate = getReturnRateString(statisticForManulChoice, formater);

        addContentRow(R.drawable.table_line, new String[] { getResources().getString(R.string.page_boughtstatistics_sumaward),
                forecastSumReward, manulChoiceSumReward });
        addContentRow(R.drawable.table_line, new String[] { getResources().getString(R.string.page_boughtstatistics_maxaward),
                forecastMaxReward, manulMaxReward });
        addContentRow(R.drawable.table_line, new String[] {
                getResources().getString(R.string.page_boughtstatistics_bigawardcount), forecastBigReward, manulBigReward });
        addContentRow(R.drawable.table_line, new String[] { getResources().getString(R.string.page_boughtstatistics_hitratio),
                forecastHitRatio, manulHitRatio });

        // This style makes addContentRow give the row's last cell no background.
        addContentRow(R.drawable.table_line_right, new String[] {
                getResources().getString(R.string.page_boughtstatistics_returnrate), forecastReturnRate, manualReturnRate });

        // The two value columns share the leftover width; the label column stays at its content
        // width.
        table.setColumnStretchable(1, true);
        table.setColumnStretchable(2, true);
    }

    private String getReturnRateString(PlanStatistics statistics, NumberFormat formater) {
        String formattedValue;
        float rate = statistics.getReturnrate();
        // Rates above 10 (above 1000%) become a fixed text; otherwise e.g. 9.876 gives "987.6%"
        // and exactly 10 gives "1,000%" in an English locale.
        if (rate > 10) {
            formattedValue = "1000%+";
        } else {
            formater.setMaximumIntegerDigits(4);
            formattedValue = formater.format(rate);
        }
        return formattedValue;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setHelpContent(final AbstractBaseActivity context, final String title, final String msg) {
        // Replaces any earlier listener; each click builds a new dialog from the captured title
        // and message.
        btnHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("notify_title", title);
                args.putString("notify_message", msg);
                // The notify dialog is opened with the title and message passed under the
                // notify_title and notify_message keys.
                OSDialogFactory.getInstance().createDialog(context, OSDialogFactory.DialogId.Notify_Dialog, args);
            }
        });
    }

    public void setHelpButtonVisible(int visibility) {
        // Takes View.VISIBLE, View.INVISIBLE or View.GONE.
        this.btnHelp.setVisibility(visibility);
    }

    /**
     * Expects at least three labels; all use the table_title color, and only the last cell gets
     * the table_line_bottom background.
     */
    private void addHearderRow(String[] data) {
        TableRow primaryRow = new TableRow(getContext());
        primaryRow.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

        this.addCell(R.drawable.table_line, primaryRow, data[0], this.getResources().getColor(R.color.table_title),
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        this.addCell(R.drawable.table_line, primaryRow, data[1], this.getResources().getColor(R.color.table_title),
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        this.addCell(R.drawable.table_line_bottom, primaryRow, data[2], this.getResources().getColor(R.color.table_title),
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        this.table.addView(primaryRow);
    }

    /**
     * The given style applies to the label and first value cells. The third cell gets
     * table_line_bottom, or no background when the style is table_line_right. Text colors are
     * table_title, number_red and text_content from left to right.
     */
    private void addContentRow(int style, String[] data) {
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        this.addCell(style, row, data[0], getResources().getColor(R.color.table_title), Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        this.addCell(style, row, data[1], getResources().getColor(R.color.number_red), Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        if (style == R.drawable.table_line_right) {
            this.addCell(0, row, data[2], getResources().getColor(R.color.text_content),
                    Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            this.addCell(R.drawable.table_line_bottom, row, data[2], getResources().getColor(R.color.text_content),
                    Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        this.table.addView(row);
    }

    /**
     * Builds one styled TextView per value and appends it, so cells appear in call order.
     */
    private void addCell(int backgroudStyle, TableRow row, String data, int fontColor, int align) {
        TextView cell = new TextView(getContext());
        adjustTableCellStyle(cell, backgroudStyle, fontColor, align);
        cell.setText(data);
        row.addView(cell);
    }

    private void adjustTableCellStyle(TextView cell, int backgroudStyle, int fontColor, int align) {
        int defaultPadding = AppContext.getDefaultPadding();

        // Wrap-content cells let setColumnStretchable decide the final column widths.
        TableRow.LayoutParams tlp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        cell.setLayoutParams(tlp);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getGridFontSize());
        cell.setTextColor(fontColor);
        // 0 means no background, which skips the drawable lookup.
        if (backgroudStyle != 0) {
            cell.setBackgroundDrawable(getResources().getDrawable(backgroudStyle));
        }

        // Padding is twice the default on every side.
        cell.setPadding(defaultPadding * 2, defaultPadding * 2, defaultPadding * 2, defaultPadding * 2);
        cell.setGravity(align);

        // 设定抗锯齿
        cell.getPaint().setAntiAlias(true);
    }
}
