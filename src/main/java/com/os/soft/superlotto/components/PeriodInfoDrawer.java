/*
 * Builds drawer content for one lottery period as a three-row table made with DrawerUtils: draw
 * time, jackpot amount and remaining sale time. The constructor stores the period before calling
 * addContent(getContent()), because getContent reads it. calculateTimeLeft is static and turns a
 * stop-sale timestamp into a day, hour and minute string or a stop-selling notice.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.PeriodInfo;
import com.os.soft.superlotto.utils.DrawerUtils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 期次信息抽屉。
 * 
 */
public class PeriodInfoDrawer extends ExpandableDrawer {
    public PeriodInfoDrawer(Context context,
            PeriodInfo periodInfo,
            boolean isOpen) {
        super(context, isOpen);

        this.periodInfo = periodInfo;
        addContent(getContent(), false);
    }

    @Override
    protected View getContent() {
        // 构造容器控件。
        final TableLayout table = new TableLayout(getContext());
        DrawerUtils.formatDrawerContentContainer(getContext(), table);

        // 设置每行的显示内容。
        final TextView txtDrawnTime = DrawerUtils.generateTableRow(getContext(),
                table, getContext().getString(R.string.page_forecast_period_drawn_time));
        final TextView txtPoolMoney = DrawerUtils.generateTableRow(getContext(),
                table, getContext().getString(R.string.page_forecast_period_poolmoney));
        final TextView txtTimeLeft = DrawerUtils.generateTableRow(getContext(),
                table, getContext().getString(R.string.page_forecast_period_timeleft));

        String txtDrawnTimeString = null;
        String txtPoolMoneyString = null;
        String txtTimeLeftString = null;

        // A period number of 0 or less is treated as failed loading, and all three rows show the
        // same failure text.
        if (periodInfo.getPeriod() > 0) {
            // 开奖时间。
            String txtDrawnDateTime = periodInfo.getDrawDate() + " 20:30:00";
            txtDrawnTimeString = StringUtils.formatSpecificDateTime(txtDrawnDateTime,
                    getContext().getString(R.string.format_date_time_short));

            // 奖池金额。
            NumberFormat format = NumberFormat.getIntegerInstance();
            txtPoolMoneyString = getContext().getString(
                    R.string.lt_char_yuan,
                    format.format(periodInfo.getAwardInPool()));


            // 剩余销售时间。
            DateFormat utilFormator = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Sales stop at a fixed 19:35:00 on the draw date; the pattern above must match this
            // string, or parsing fails and the row is empty.
            String stopSaleTimeString = periodInfo.getDrawDate() + " 19:35:00";
            txtTimeLeftString = calculateTimeLeft(getContext(), stopSaleTimeString, utilFormator);
        } else {
            final String getDataFailed = getContext().getString(R.string.get_data_failed);
            txtDrawnTimeString = getDataFailed;
            txtPoolMoneyString = getDataFailed;
            txtTimeLeftString = getDataFailed;
        }

        // 设置显示文本。
        txtPoolMoney.setText(txtPoolMoneyString);
        txtDrawnTime.setText(txtDrawnTimeString);
        txtTimeLeft.setText(txtTimeLeftString);

        // 返回容器控件。
        return table;
    }

    public static String calculateTimeLeft(Context context, String stopSaleTimeString, DateFormat utilFormator){
        String timeLeft;
        try {
            Calendar nowCalendar = Calendar.getInstance();
            Calendar drawCalendar = Calendar.getInstance();
            Date drawDate = utilFormator.parse(stopSaleTimeString);
            drawCalendar.setTime(drawDate);
            
            // At or after the stop time the result is the stop-selling text instead of a
            // countdown.
            if(nowCalendar.compareTo(drawCalendar)>=0){
                timeLeft = context.getString(R.string.page_forecast_stopselling);
            }else{
                long diffTime = drawCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis();
                
                // The millisecond difference is read as a GMT date counted from the epoch so
                // calendar fields split it. Day of month starts at 1, hence the minus 1. Example:
                // 93,930,000 ms is 1 day 2 h 5 min 30 s, giving day 1, hour 2, minute 5; seconds
                // are dropped.
                Date timeLeftDate = new Date(diffTime);
                GregorianCalendar periodCalendar  = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                periodCalendar.setTime(timeLeftDate);
                
                int day = periodCalendar.get(Calendar.DAY_OF_MONTH)-1;
                int hour = periodCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = periodCalendar.get(Calendar.MINUTE);
                StringBuffer buffer = new StringBuffer();
                // Zero parts are left out, so exactly 2 h 0 min shows only the hour part.
                if (day > 0) {
                    buffer.append(day);
                    buffer.append(context.getString(R.string.date_day));
                }

                if (hour > 0) {
                    buffer.append(hour);
                    buffer.append(context.getString(R.string.date_hour));
                }

                if (minute > 0) {
                    buffer.append(minute);
                    buffer.append(context.getString(R.string.date_minute));
                }

                // With under a minute left, e.g. 40 s, every part is 0, so the text shows 1 minute
                // instead of being empty.
                if (buffer.length() == 0) {
                    buffer.append(1);
                    buffer.append(context.getString(R.string.date_minute));
                }
                timeLeft = buffer.toString();
            }
        }catch(ParseException e){
            // An unparseable stop time yields an empty string plus a log entry; the exception does
            // not reach the caller.
            timeLeft = "";
            Log.e(context.getClass().getName()+"::createDrawerPeriodInfo", "解析开奖时间出现异常。", e);
        }
        return timeLeft;
    }
    
    private PeriodInfo periodInfo;
}
