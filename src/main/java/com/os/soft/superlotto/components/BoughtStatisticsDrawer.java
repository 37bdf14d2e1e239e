/*
 * Shows a plan's total award and maximum award as a two-row table inside an expandable drawer. The
 * constructor stores the statistics and then builds the table with getContent, passing it to
 * addContent with true. Both amounts are formatted as whole numbers with locale digit grouping and
 * inserted into the yuan string resource. If the statistics are null or either amount is negative,
 * both rows show the failure text instead.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.PlanStatistics;
import com.os.soft.superlotto.utils.DrawerUtils;

import java.text.NumberFormat;

public class BoughtStatisticsDrawer extends ExpandableDrawer
{
    private PlanStatistics boughtStatistics;

    public BoughtStatisticsDrawer(final Context context,
            final PlanStatistics boughtStatistics, final boolean isPullable)
    {
        super(context, isPullable);
        // The field has to be set before getContent runs on the next line, because getContent
        // reads it while building the rows.
        this.boughtStatistics = boughtStatistics;

        this.addContent(this.getContent(), true);
    }

    protected View getContent()
    {
        TableLayout tblTotalInfo = new TableLayout(this.getContext());
        DrawerUtils.formatDrawerContentContainer(this.getContext(), tblTotalInfo);
        TextView txtSumAward = DrawerUtils.generateTableRow(this.getContext(),
                tblTotalInfo,
                this.getContext().getString(R.string.page_forecast_statistic_sumaward));
        TextView txtMaxAward = DrawerUtils.generateTableRow(this.getContext(),
                tblTotalInfo,
                this.getContext().getString(R.string.page_forecast_statistic_maxaward));

        // Either amount being negative is treated as missing data, so both rows fall back to the
        // failure text together rather than one row showing a number.
        if (boughtStatistics != null && boughtStatistics.getSumaward() >= 0
                && boughtStatistics.getMaxaward() >= 0)
        {
            // The integer instance drops decimals (rounding half-even) and groups digits per the
            // default locale, so for example 1234567 becomes "1,234,567" under an English locale
            // before the yuan template wraps it.
            NumberFormat format = NumberFormat.getIntegerInstance();
            String sumAward = this.getContext().getString(R.string.lt_char_yuan,
                    format.format(boughtStatistics.getSumaward()));
            String maxAward = this.getContext().getString(R.string.lt_char_yuan,
                    format.format(boughtStatistics.getMaxaward()));
            txtSumAward.setText(sumAward);
            txtMaxAward.setText(maxAward);
        }
        else
        {
            txtSumAward.setText(this.getContext().getString(
                    R.string.get_data_failed));
            txtMaxAward.setText(this.getContext().getString(
                    R.string.get_data_failed));
        }

        return tblTotalInfo;
    }
}
