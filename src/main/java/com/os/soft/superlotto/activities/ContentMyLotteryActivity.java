/*
 * Shows the user's bought plans grouped by draw period in an expandable list. On the loader path,
 * doLoadData reads the histories that have purchases and all bought plans, adds placeholder
 * histories for bought periods that have no draw record yet, and sorts the histories newest first.
 * onLoadDataCompleted then finds and formats the views and hands both lists to
 * MyLotteryExpandableListAdapter.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.os.soft.superlotto.R;
import com.os.soft.superlotto.adapters.MyLotteryExpandableListAdapter;
import com.os.soft.superlotto.beans.BoughtPlan;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.PeriodInfo;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.OnlineDataManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContentMyLotteryActivity extends OSContentBaseActivity<Void, Object[]> {

    private ExpandableListView listView;
    private TextView emptyPlaceholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lt_tab_button_mylottery);

    }

    @Override
    protected boolean isLoaderEnabled() {
        // Enables the base class loader; the views are looked up only in onLoadDataCompleted,
        // after doLoadData has produced the lists.
        return true;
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
    protected Object[] doLoadData(Void[] params) {
        List<HistoryData> histories = HistoryData.getHistoriesWithBought();
        List<BoughtPlan> boughtHistories = BoughtPlan.getBoughtPlans();

        // 添加预投未开奖的已购期号的记录
        tryAddMissingHistories(histories, boughtHistories);

        // Index 0 holds the histories and index 1 the bought plans, and populateData casts them in
        // that order.
        Object[] result = {histories, boughtHistories};
        return result;
    }

    /**
     * 添加遗漏的购买记录，即已经投注但未开奖的期次。
     */
    private void tryAddMissingHistories(List<HistoryData> histories,
                                        List<BoughtPlan> boughtPlans) {
        // planPeriod holds the last period checked, so only consecutive plans with the same period
        // are skipped. For plans in periods 105, 105, 104, the histories are searched once for 105
        // and once for 104.
        int planPeriod = -1;
        PeriodInfo currentPeriodInfo = OnlineDataManager.getCurrentPeriodInfo(false);
        for (BoughtPlan plan : boughtPlans) {
            if (planPeriod != plan.getPeriod()) {   // 过滤相同期次的方案。
                planPeriod = plan.getPeriod();
                boolean found = false;
                for (HistoryData history : histories) {
                    if (plan.getPeriod() == history.getPeriod()) {
                        found = true;
                        break;
                    }
                }
                // A period with no matching history gets a placeholder HistoryData carrying only
                // the period, so its plans still get a group; histories must therefore be a
                // modifiable list.
                if (!found) {
                    HistoryData fakeHistory = new HistoryData();
                    fakeHistory.setPeriod(plan.getPeriod());
                    histories.add(fakeHistory);

                    // if the period equals the current period, take its draw date
                    if (currentPeriodInfo != null && currentPeriodInfo.getPeriod() == plan.getPeriod()) {
                        fakeHistory.setOpendate(currentPeriodInfo.getDrawDate());
                    }
                }
            }
        }
        // Sorts by period, descending, with nulls first: periods 104, 106, 105 become 106, 105,
        // 104, so placeholders are placed among the real draws.
        Collections.sort(histories, new Comparator<HistoryData>() {

            @Override
            public int compare(HistoryData object1, HistoryData object2) {
                if (object1 == null && object2 == null) {
                    return 0;
                }
                if (object1 == null) {
                    return -1;
                }
                if (object2 == null) {
                    return 1;
                }

                // 降序
                return object2.getPeriod() - object1.getPeriod();
            }
        });
    }


    @Override
    protected View getContentView() {
        return inflateView(R.layout.lt_page_mylottery);
    }

    @Override
    protected void onLoadDataCompleted(Object[] result) {
        findViews();
        formatViews();
        populateData(result);
    }

    /**
     * 初始化布局
     */
    private void findViews() {
        listView = (ExpandableListView) findViewById(R.id.myLottery_expandable_list_view);
        emptyPlaceholder = (TextView) findViewById(R.id.myLottery_empty_placeholder);
    }

    /**
     * 排版布局，设置宽高及显示。
     */
    private void formatViews() {
        LayoutUtils.formatListView(this, listView);
        LayoutUtils.formatEmptyPlaceholder(this, emptyPlaceholder,
                getString(R.string.page_mylottery_nodata));
        listView.setEmptyView(emptyPlaceholder);
    }

    /**
     * 赋值
     */
    private void populateData(Object[] result) {
        MyLotteryExpandableListAdapter adapter = new MyLotteryExpandableListAdapter(this, (List<HistoryData>) result[0], (List<BoughtPlan>) result[1]);
        listView.setAdapter(adapter);
        // The first group, which is the newest period after sorting, is expanded only when the
        // adapter has data; otherwise the empty placeholder set in formatViews is shown.
        if (adapter != null && !adapter.isEmpty()) {
            listView.expandGroup(0);
        }
    }

}
