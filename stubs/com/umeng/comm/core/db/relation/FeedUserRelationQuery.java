// Stand-in for the Umeng community SDK's FeedUserRelationQuery: the users a feed @-mentions.
package com.umeng.comm.core.db.relation;

import android.content.Context;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.db.AbsDBHelper;
import com.umeng.comm.core.db.UserDBHelper;

public class FeedUserRelationQuery extends RelationQuery<CommUser> {

    public FeedUserRelationQuery() {
        super("feed_user", "feed_id", "user_id");
    }

    @Override
    protected AbsDBHelper targetHelper(Context context) {
        return UserDBHelper.getInstance(context);
    }
}
