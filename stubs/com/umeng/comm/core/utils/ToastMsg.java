// Stand-in for the Umeng community SDK's ToastMsg: shows a toast from any thread.
package com.umeng.comm.core.utils;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastMsg {

    public static void toastOnUIThread(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActivityThread.currentApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
