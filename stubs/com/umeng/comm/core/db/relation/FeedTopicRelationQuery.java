// Stand-in for the Umeng community SDK's FeedTopicRelationQuery: the topics of a feed.
package com.umeng.comm.core.db.relation;

import android.content.Context;

import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.db.AbsDBHelper;
import com.umeng.comm.core.db.DbHelperFactory;

public class FeedTopicRelationQuery extends RelationQuery<Topic> {

    public FeedTopicRelationQuery() {
        super("feed_topic", "feed_id", "topic_id");
    }

    @Override
    protected AbsDBHelper targetHelper(Context context) {
        return DbHelperFactory.getTopicDbHelper(context);
    }
}
