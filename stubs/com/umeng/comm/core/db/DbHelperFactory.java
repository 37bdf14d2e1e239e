// Stand-in for the Umeng community SDK's DbHelperFactory: hands out the helpers of the related tables.
package com.umeng.comm.core.db;

import android.content.Context;

import com.umeng.comm.core.beans.Topic;

public class DbHelperFactory {

    /** The feed to @-friend relation (feed_user). */
    public static DbHelper getFeedUserDbHelper(Context context) {
        return RelationDBHelper.getRelationHelper(context, "feed_user", "feed_id", "user_id");
    }

    /** The topic table's helper, for the relation queries outside this package. */
    @SuppressWarnings("unchecked")
    public static AbsDBHelper<Topic> getTopicDbHelper(Context context) {
        return TopicDBHelper.getInstance(context);
    }
}
