// Stand-in for the Umeng feedback SDK's FeedbackAgent: there is no feedback service, so both calls are logged.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";

    public FeedbackAgent(Context context) {
    }

    public void sync() {
        Log.d(TAG, "sync: no replies");
    }

    public void startFeedbackActivity() {
        Log.i(TAG, "feedback page");
    }
}
