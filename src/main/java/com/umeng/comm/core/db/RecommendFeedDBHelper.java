/*
 * Keeps a separate FeedDBHelper instance for the "feed_recommend" table, so recommended feeds go
 * through the same save, read and delete logic as ordinary feeds but in their own table.
 */
package com.umeng.comm.core.db;

import android.content.Context;

class RecommendFeedDBHelper extends FeedDBHelper {

    // 推荐feed单独持有实例,不与FeedDBHelper共用
    private static FeedDBHelper recommendInstance = null;

    private RecommendFeedDBHelper(Context context) {
        super(context, "feed_recommend");
    }

    public static FeedDBHelper getRecommendInstance(Context context) {
        if (recommendInstance == null) {
            // Locks on FeedDBHelper.class, the same lock as FeedDBHelper.getInstance, so the two
            // factories never create instances at the same time.
            synchronized (FeedDBHelper.class) {
                if (recommendInstance == null) {
                    recommendInstance = new RecommendFeedDBHelper(context);
                    // imageHelper is the static field inherited from FeedDBHelper, so this
                    // replaces the image helper for both instances.
                    imageHelper = new ImageDBHelper(context);
                }
            }
        }
        return recommendInstance;
    }
}
