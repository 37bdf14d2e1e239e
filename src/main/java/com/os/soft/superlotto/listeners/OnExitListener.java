/*
 * Shuts the app down when the exit view is clicked. A background thread persists the cart plans
 * and then closes the database, a running forecast is stopped, and the analytics agent is told the
 * process is ending. Finally exitApp is called on the activity passed to the constructor.
 */
package com.os.soft.superlotto.listeners;

import android.view.View;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.DataUtils;
import com.os.soft.superlotto.beans.PlanInCart;
import com.os.soft.superlotto.tasks.ForecastStartTask;
import com.umeng.analytics.MobclickAgent;

public class OnExitListener implements View.OnClickListener {
    private AbstractBaseActivity activity;

    public OnExitListener(AbstractBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PlanInCart.persistCartPlans();
                DataUtils.closeDb();
            }
        });
        thread.start();

        //退出前要结束现行算法
        if (ForecastStartTask.getInstance().isRunning()) {
            ForecastStartTask.getInstance().stopForecast();
        }

        MobclickAgent.onKillProcess(activity);


        activity.exitApp();
    }

}
