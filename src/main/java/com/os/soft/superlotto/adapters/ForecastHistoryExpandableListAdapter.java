/*
 * Backs an expandable list of forecast history where each group is one draw period from histories
 * and its children are a header row followed by that period's forecast plans. The constructor
 * buckets plans into a SparseArray keyed by period, and every count, id and view lookup goes from
 * a group position to histories, then by that period into plans, so the two must stay in step.
 * Child rows share one recycled container that swaps between a header layout and a plan layout.
 * Checking a plan's box adds it to selectedPlans, which deleteSelected later removes from every
 * period, dropping periods left empty, and the registered listener hears whether any selection
 * remains.
 */
package com.os.soft.superlotto.adapters;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentScoreDetailActivity;
import com.os.soft.superlotto.beans.Chromosome;
import com.os.soft.superlotto.beans.ForecastPlan;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.HistoryNumber;
import com.os.soft.superlotto.beans.PlanDetail;
import com.os.soft.superlotto.components.ResultBallPanel;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.os.soft.superlotto.utils.ParseUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * ForecastHistoryExpandableListAdapter
 * 预测历史页面列表适配器
 */
public class ForecastHistoryExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * The activity.
     */
    private AbstractBaseActivity activity;

    /**
     * 方案历史
     */
    private List<HistoryData> histories;

    /**
     * 方案集合
     */
    private SparseArray<List<ForecastPlan>> plans;

    /**
     * 已选择的方案
     */
    private List<ForecastPlan> selectedPlans;

    /**
     * 构造方法
     */
    public ForecastHistoryExpandableListAdapter(AbstractBaseActivity activity, List<HistoryData> histories, List<ForecastPlan> plans) {
        // The activity is used to inflate layouts, read resources and strings, build views and
        // start the detail screen, so it must outlive the adapter's use.
        this.activity = activity;

        //初始化已选择方案集合
        selectedPlans = new ArrayList<ForecastPlan>();

        //初始化方案历史
        this.histories = (histories == null ? new ArrayList<HistoryData>() : histories);

        //初始化方案集合
        this.plans = new SparseArray<List<ForecastPlan>>();
        // Buckets the flat plan list by period: for each history, every plan with the same period
        // goes into that history's list, so histories for periods 5 and 6 with plans of periods 5,
        // 5, 6 give {5: two plans, 6: one plan}. Plans whose period matches no history are left
        // out of the adapter.
        if (plans != null && !plans.isEmpty()) {
            for (HistoryData history : histories) {
                List<ForecastPlan> childrenInGroup = new ArrayList<ForecastPlan>();
                for (ForecastPlan plan : plans) {
                    if (history.getPeriod() == plan.getPeriod()) {
                        childrenInGroup.add(plan);
                    }
                }
                // Every history gets an entry, even an empty list, because getChildrenCount and
                // getChildId call plans.get(period).size() and .get() without a null check.
                this.plans.put(history.getPeriod(), childrenInGroup);
            }

            // The first plan of the input list starts out selected, without any call to the
            // listener.
            selectedPlans.add(plans.get(0));
        } else {
            // With no plans, each period still gets an empty list so the groups can show only
            // their header row.
            for (HistoryData history : this.histories) {
                this.plans.put(history.getPeriod(), new ArrayList<ForecastPlan>());
            }
        }
    }

    /**
     * 设置Item选择改变监听事件
     */
    private OnItemCheckedChangeListener listener;

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null turns off the
     * notifications.
     */
    public void setOnItemCheckedChangeListener(OnItemCheckedChangeListener itemListener) {
        listener = itemListener;
    }

    /**
     * 获取已选择的方案集合
     */
    public List<ForecastPlan> getSelectedPlans() {
        // Returns the live list rather than a copy, so callers that change it also change what the
        // checkboxes show on the next bind.
        return selectedPlans;
    }

    /**
     * 清空所有方案数据
     */
    public void clear() {
        // Empties groups, plan buckets and selection together so no period lookup is left pointing
        // at a missing bucket; the listener is not told that the selection is now empty.
        histories.clear();
        plans.clear();
        selectedPlans.clear();
        this.notifyDataSetChanged();
    }

    /**
     * 删除已选择的方案数据
     */
    public void deleteSelected() {
        // Walks every period bucket and strips out each selected plan; removeAll matches with
        // ForecastPlan.equals.
        for (int i = 0; i < plans.size(); i++) {
            List<ForecastPlan> plansInPeriod = plans.valueAt(i);

            boolean modified = plansInPeriod.removeAll(selectedPlans);
            // A bucket is dropped only if this deletion changed it and left it empty; a period
            // that had no plans beforehand keeps its group and header row.
            if (modified == true && plansInPeriod.isEmpty()) {
                int period = plans.keyAt(i);

                plans.delete(period);
                // 删除后后续元素前移，需重新检查当前位置
                i--;

                // The group for the dropped period is also removed from histories so getGroupCount
                // and the period lookups stay consistent; only the first history with that period
                // is removed.
                for (int j = 0; j < histories.size(); j++) {
                    HistoryData history = histories.get(j);
                    if (period == history.getPeriod()) {
                        histories.remove(j);
                        break;
                    }
                }
            }
        }

        // The selection is emptied after the loop because removeAll needs it for every bucket; the
        // listener then always receives false.
        selectedPlans.clear();
        this.notifyDataSetChanged();
        if (listener != null) {
            listener.onItemCheckedChanged(!selectedPlans.isEmpty());
        }
    }


    @Override
    public int getGroupCount() {
        // One group per history entry, in the order of the histories list.
        return histories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Out-of-range positions count as zero children rather than throwing.
        int count = 0;
        if (groupPosition >= 0 && groupPosition < histories.size()) {
            HistoryData history = histories.get(groupPosition);
            // The extra child is the header row at position 0, so a period with 3 plans has 4
            // children: position 0 is the header and positions 1 to 3 map to plan indexes 0 to 2.
            count = plans.get(history.getPeriod()).size() + 1;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No group or child object is exposed; the view builders read histories and plans by
        // position instead.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The period serves as the group id, which hasStableIds relies on; -1 is returned for an
        // out-of-range position.
        return groupPosition >= 0 && groupPosition < histories.size() ? histories.get(groupPosition).getPeriod() : -1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        long id = -1;
        // The header row at position 0 has no plan and keeps id -1; other rows use the id of the
        // plan at childPosition - 1.
        if (childPosition != 0) {
            if (groupPosition >= 0 && groupPosition < histories.size()) {
                int period = histories.get(groupPosition).getPeriod();
                id = plans.get(period).get(childPosition - 1).getId();
            }
        }
        return id;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from periods and plan ids rather than positions, so the list can keep expansion
        // and selection state when rows are deleted.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The header row at child position 0 cannot be selected; only plan rows can.
        return childPosition > 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewWrapper itemViewWrapper;
        // A recycled group view keeps its wrapper in the tag, so layouts are inflated and styled
        // only once per view and rebinding is all that repeats.
        if (convertView == null) {
            convertView = activity.inflateView(R.layout.lt_common_plan_history_item_group);

            itemViewWrapper = new GroupViewWrapper(convertView);
            itemViewWrapper.initializeView();

            convertView.setTag(itemViewWrapper);
        } else {
            itemViewWrapper = (GroupViewWrapper) convertView.getTag();
        }

        itemViewWrapper.populateViewData(groupPosition, isExpanded);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewWrapper itemViewWrapper;
        // The wrapper is made with the current child position so its first switchAndPopulateView
        // call builds the matching header or plan layout.
        if (convertView == null) {
            itemViewWrapper = new ChildViewWrapper(childPosition);
            convertView = itemViewWrapper.getItemView();
            convertView.setTag(itemViewWrapper);
        } else {
            itemViewWrapper = (ChildViewWrapper) convertView.getTag();
        }

        // The view can come from a header row or a plan row, since every child here shares one
        // view type, so the wrapper swaps its contents as needed before binding.
        itemViewWrapper.switchAndPopulateView(groupPosition, childPosition);

        return convertView;
    }

    /**
     * 设置项目数据文本样式
     */
    private void applyItemStyle(TextView textView) {
        // Sizes are in raw pixels from AppContext, not scaled sp units.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getItemFontSize());
    }

    /**
     * 设置分组数据文本样式
     */
    private void applyGroupStyle(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getGroupFontSize());
    }


    /**
     * 子View包装器
     */
    private class ChildViewWrapper {
        /**
         * View references for a plan row; they are only set once initializeContent has inflated
         * that layout.
         */
        private LinearLayout container;
        private ResultBallPanel ballPanel;
        private TextView txtCreatedDate;
        private TextView txtScore;
        private TextView txtSourceType;
        private TextView txtBallHits;
        private TextView txtAwardLevel;
        private CheckBox cb;
        private ImageView imgDetail;

        /**
         * View references for the header row; they are only set once initializeHeader has built
         * it.
         */
        private TextView txtHeaderDescription;
        private TextView txtHeaderNumbers;

        /**
         * After the first bind, true means the container currently holds the header layout. The
         * constructor starts it at the opposite of what the position needs so the first bind
         * always builds a layout: position 0 starts false and gets a header, position 2 starts
         * true and gets plan content.
         */
        private boolean wasHeader;
        /**
         * The outer container that the list recycles; only its single child is swapped between
         * header and plan layouts.
         */
        private ViewGroup itemView;

        private ViewGroup getItemView() {
            return itemView;
        }


        private ChildViewWrapper(int childPosition) {
            wasHeader = childPosition > 0;
            // The container starts empty; switchAndPopulateView fills it on the first bind.
            itemView = new LinearLayout(activity);
        }

        /**
         * 加载View对象
         */
        private void findViews(View itemView) {
            // All ids are looked up in the inflated plan layout passed in, not in the outer
            // container.
            container = (LinearLayout) itemView.findViewById(R.id.planHistory_item_container);
            ballPanel = (ResultBallPanel) itemView.findViewById(R.id.planHistory_item_numbers);
            txtCreatedDate = (TextView) itemView.findViewById(R.id.planHistory_item_createdDate);
            txtScore = (TextView) itemView.findViewById(R.id.planHistory_item_score);
            txtSourceType = (TextView) itemView.findViewById(R.id.planHistory_item_sourceType);
            txtBallHits = (TextView) itemView.findViewById(R.id.planHistory_item_ballHits);
            txtAwardLevel = (TextView) itemView.findViewById(R.id.planHistory_item_awardLevel);
            cb = (CheckBox) itemView.findViewById(R.id.planHistory_item_checkbox);
            imgDetail = (ImageView) itemView.findViewById(R.id.planHistory_item_detail);
        }

        /**
         * 设置并显示子View数据
         */
        private void switchAndPopulateView(int groupPosition, int childPosition) {
            View view = null;
            // The layout is rebuilt only when the row type changes, so a recycled view that keeps
            // its type just rebinds its data; each switch discards the old child and its view
            // references are replaced by the new layout's.
            if (childPosition == 0) {
                if (!wasHeader) {
                    view = initializeHeader();
                    wasHeader = !wasHeader;
                    itemView.removeAllViews();
                    itemView.addView(view);
                }
                populateHeader(groupPosition);
            } else {
                if (wasHeader) {
                    view = initializeContent();
                    wasHeader = !wasHeader;
                    itemView.removeAllViews();
                    itemView.addView(view);
                }
                populateData(groupPosition, childPosition);
            }
        }

        /**
         * 初始化头部
         */
        private View initializeHeader() {
            // Built in code: a bar holding a label on the left and the drawn numbers centred in
            // the remaining width.
            int margin = AppContext.getDefaultMargin();
            int padding = AppContext.getDefaultPadding();

            LinearLayout layout = new LinearLayout(activity);
            LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.item_head_bg));
            layout.setLayoutParams(paramsLayout);
            // Vertical padding is margin minus padding, so the header is thinner than a plan row;
            // it goes below zero if the default padding is larger than the margin.
            layout.setPadding(margin * 2, margin - padding, margin, margin - padding);

            txtHeaderDescription = new TextView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = margin;
            txtHeaderDescription.setLayoutParams(params);
            txtHeaderDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getItemFontSize());
            txtHeaderDescription.setTextColor(activity.getResources().getColor(R.color.expandable_item_head));
            layout.addView(txtHeaderDescription);

            txtHeaderNumbers = new TextView(activity);
            // A zero width with weight 1 makes the numbers text take all width the label leaves
            // free.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.weight = 1;
            txtHeaderNumbers.setLayoutParams(params1);
            txtHeaderNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getItemFontSize());
            txtHeaderNumbers.setTextColor(activity.getResources().getColor(R.color.number_red));
            txtHeaderNumbers.setGravity(Gravity.CENTER);
            layout.addView(txtHeaderNumbers);

            View view = layout;
            return view;
        }

        /**
         * 初始化内容
         */
        private View initializeContent() {
            // Inflates the plan row and caches its views; the layout params of the views touched
            // below are cast to MarginLayoutParams, so their parents in that layout must hand out
            // margin params.
            View view = activity.inflateView(R.layout.lt_page_forecasthistory_item);
            findViews(view);

            int margin = AppContext.getDefaultMargin();
            int padding = AppContext.getDefaultPadding();

            // The container is given MATCH_PARENT width so the inflated row fills the outer
            // LinearLayout it is added to.
            container.setPadding(0, padding, margin, padding);
            LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(paramsLayout);

            ((ViewGroup.MarginLayoutParams) ballPanel.getLayoutParams()).topMargin = margin;
            ((ViewGroup.MarginLayoutParams) ballPanel.getLayoutParams()).bottomMargin = margin;

            applyItemStyle(txtCreatedDate);
            applyItemStyle(txtScore);
            applyItemStyle(txtSourceType);
            applyItemStyle(txtBallHits);
            applyItemStyle(txtAwardLevel);

            ((ViewGroup.MarginLayoutParams) txtAwardLevel.getLayoutParams()).leftMargin = padding;
            ((ViewGroup.MarginLayoutParams) txtCreatedDate.getLayoutParams()).leftMargin = margin * 2;
            ((ViewGroup.MarginLayoutParams) txtSourceType.getLayoutParams()).leftMargin = margin * 2;
            ((ViewGroup.MarginLayoutParams) txtScore.getLayoutParams()).leftMargin = AppContext.getBigMargin();

            // The checkbox and detail arrow are styled through LayoutUtils, then the arrow gets a
            // left gap of one default padding.
            LayoutUtils.formatCompoundButton(activity, cb);
            LayoutUtils.formatDetailIndicator(imgDetail);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imgDetail.getLayoutParams();
            params.leftMargin = padding;
            return view;
        }

        /**
         * 显示开奖信息头部数据
         */
        private void populateHeader(int groupPosition) {
            // The wrapper holds no data; it reads histories by position on every bind.
            HistoryData historyData = histories.get(groupPosition);
            if (historyData == null) {
                Log.w(this.getClass().getName() + "::populateViewData", "无法取得当前行数据。 行号：" + groupPosition);
            } else {
                String drawnDate = historyData.getOpendate();
                // A period with drawn numbers shows a label and the coloured numbers; otherwise
                // the header shows the formatted draw date followed by the draw-time text.
                if (historyData.getNumbers() != null && !historyData.getNumbers().isEmpty()) {
                    txtHeaderDescription.setText("开奖号码");
                    SpannableString numbers = LayoutUtils.getNumberSpannableString(historyData.getNumbers());
                    txtHeaderNumbers.setText(numbers);
                } else {
                    txtHeaderDescription.setText(new StringBuilder(String.valueOf(StringUtils.formatSpecificDate(drawnDate, activity.getResources()
                            .getString(R.string.format_date_short))))
                            .append(" ")
                            .append(activity.getResources().getString(R.string.page_planhistory_drawtime)));
                    // The numbers text is cleared so a recycled header does not keep numbers from
                    // another period.
                    txtHeaderNumbers.setText("");
                }
            }
        }

        /**
         * 显示方案数据
         */
        private void populateData(int groupPosition, int childPosition) {
            // 第0项为头部，方案下标需减一
            int planIndex = childPosition - 1;
            HistoryData history = histories.get(groupPosition);
            // Plans are found through the group's period rather than by group index, so histories
            // and the plan buckets must agree.
            final ForecastPlan plan = plans.get(history.getPeriod()).get(planIndex);
            if (plan != null) {
                String createdDate = StringUtils.formatSpecificDateTime(plan.getCreatedate(), activity.getResources().getString(R.string.format_date_time_short));
                txtCreatedDate.setText(activity.getString(R.string.page_forecasthistory_forecastdate, createdDate));
                txtScore.setText(activity.getString(R.string.lt_char_fen, LotteryUtils.formatScore(plan.getScore())));
                txtSourceType.setText(ParseUtil.parseFlagColumn(plan.getSourcetype(), "sourcetype"));

                // Balls are cleared first because the panel may be recycled from another plan;
                // each detail's colour string is parsed by Color.parseColor and throws on a format
                // it does not accept.
                ballPanel.clearBalls();
                for (PlanDetail detail : plan.getPlanDetails()) {
                    ballPanel.addBall(Color.parseColor(detail.getColor()), detail.getNumber());
                }

                // Hit counts, award level and hit highlighting are shown only once the period has
                // drawn numbers; otherwise the row says the draw has not happened.
                if (history.getNumbers() != null && !history.getNumbers().isEmpty()) {
                    txtBallHits.setText(activity.getString(R.string.page_forecast_ballhits, plan.getBallHits()));

                    int awardLevel = plan.getAwardlevel();
                    // Only award levels 1 through 7 get a label; 0, negative or larger values
                    // leave the text blank, so a level of 0 shows nothing.
                    if (awardLevel > 0 && awardLevel < 8) {
                        txtAwardLevel.setText(LotteryUtils.getAwardLevelText(activity, awardLevel));
                    } else {
                        txtAwardLevel.setText("");
                    }

                    // Builds the drawn result for the ball panel: numbers coloured red or blue, in
                    // any letter case, become red or blue balls, and numbers with any other or no
                    // colour are skipped.
                    Chromosome chromo = new Chromosome();

                    if (history.getNumbers() != null && !history.getNumbers().isEmpty()) {
                        for (HistoryNumber number : history.getNumbers()) {
                            if (number.getColor() != null && number.getColor().equalsIgnoreCase("red")) {
                                chromo.addRedBall(number.getNumber());
                            } else if (number.getColor() != null && number.getColor().equalsIgnoreCase("blue")) {
                                chromo.addBlueBall(number.getNumber());
                            }
                        }
                    }

                    ballPanel.setHitBallsData(chromo);
                } else {
                    txtBallHits.setText(activity.getString(R.string.lottery_hasnotdrawn));
                }

                // The checkbox state comes from selectedPlans on every bind, so a recycled row
                // never shows another plan's check.
                if (selectedPlans.contains(plan)) {
                    cb.setChecked(true);
                } else {
                    cb.setChecked(false);
                }
                // A click listener is used instead of a checked-change listener, so the
                // programmatic setChecked above does not add or remove the plan; the listener is
                // replaced on each bind so it always refers to the plan now shown.
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;
                        if (checkBox.isChecked()) {
                            // The listener is told after each click whether any plan is still
                            // selected, for example to enable a delete action.
                            selectedPlans.add(plan);
                        } else {
                            selectedPlans.remove(plan);
                        }

                        if (listener != null) {
                            listener.onItemCheckedChanged(!selectedPlans.isEmpty());
                        }
                    }
                });

                // Clicking anywhere else on the row opens the score detail screen with the plan as
                // a Serializable extra under the key plan, and logs an analytics event.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("plan", plan);
                        ActivityUtils.changeActivity(activity, ContentScoreDetailActivity.class, bundle);
                        MobclickAgent.onEvent(activity, "ForecastHistoryPage_ScoreDetail");
                    }
                });
            } else {
                Log.w("PelrimexAndroidCommon", "无法取得当前行数据。 groupPosition: " + groupPosition + ", childPosition: " + planIndex);
            }
        }

    }

    /**
     * 分组View包装器
     */
    private class GroupViewWrapper {
        /**
         * View references found once in the inflated group layout and reused on every rebind.
         */
        private LinearLayout container;
        private TextView txtPeriod;
        private TextView txtDrawnDate;
        private ImageView indicator;

        private GroupViewWrapper(View itemView) {
            findViews(itemView);
        }

        /**
         * 加载View对象
         */
        private void findViews(View itemView) {
            container = (LinearLayout) itemView.findViewById(R.id.planHistory_itemGroup_container);
            txtPeriod = (TextView) itemView.findViewById(R.id.planHistory_itemGroup_period);
            txtDrawnDate = (TextView) itemView.findViewById(R.id.planHistory_itemGroup_drawnDate);
            indicator = (ImageView) itemView.findViewById(R.id.planHistory_itemGroup_indicator);
        }

        /**
         * 初始化View样式
         */
        private void initializeView() {
            int margin = AppContext.getDefaultMargin();

            // Equal padding on all four sides of the group row.
            container.setPadding(margin, margin, margin, margin);

            applyGroupStyle(txtPeriod);
            applyGroupStyle(txtDrawnDate);

            // The expand indicator is made square, with its size from ScreenAdapter's width
            // computation for 28 so it scales with the screen.
            int width = ScreenAdapter.getInstance().ComputeWidth(28);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
            params.width = width;
            params.height = width;
            params.leftMargin = margin;
        }

        /**
         * 设置并显示分组View数据
         */
        private void populateViewData(int groupPosition, boolean isExpanded) {
            // Group data is read by position on every bind; the period is always shown, while the
            // drawn date is formatted or replaced by a no-draw message when empty.
            HistoryData history = histories.get(groupPosition);
            if (history == null) {
                Log.w(this.getClass().getName() + "::populateViewData", "无法取得当前行数据。 行号：" + groupPosition);
            } else {
                int period = history.getPeriod();
                String drawnDate = history.getOpendate();

                txtPeriod.setText(activity.getString(R.string.page_drawinfo_period, period));
                if (!TextUtils.isEmpty(drawnDate)) {
                    drawnDate = StringUtils.formatSpecificDate(drawnDate, activity.getResources().getString(R.string.format_date_short));
                    txtDrawnDate.setText(activity.getString(R.string.page_forecasthistory_drawndate, drawnDate));
                } else {
                    txtDrawnDate.setText(activity.getString(R.string.page_forecasthistory_nodrawndate));
                }

                // The arrow points down for an expanded group and right for a collapsed one,
                // matching the state the list passes in.
                if (isExpanded == true) {
                    indicator.setImageResource(R.drawable.arrow_down);
                } else {
                    indicator.setImageResource(R.drawable.arrow_right);
                }
            }
        }

    }

    /**
     * Callback for selection changes; hasSelected is true while at least one plan is checked.
     */
    public interface OnItemCheckedChangeListener {
        void onItemCheckedChanged(boolean hasSelected);
    }

}
