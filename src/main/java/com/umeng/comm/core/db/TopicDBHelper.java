/*
 * Maps Topic objects to rows of the "topic" table and back, through one instance kept for the
 * process. FeedDBHelper uses it to save a feed's topics before writing the feed_topic relation
 * rows. Columns are read by name, so their order in the table does not matter, but any missing
 * column makes parseTopic return null.
 */
package com.umeng.comm.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.umeng.comm.core.beans.BaseBean;
import com.umeng.comm.core.beans.Topic;

class TopicDBHelper extends AbsDBHelper {

	@Override
	protected BaseBean parseRow(Cursor cursor) {
		return parseTopic(cursor);
	}

	@Override
	public ContentValues toContentValues(BaseBean t) {
		return buildContentValues((Topic)t);
	}

    private TopicDBHelper(Context context) {
        super(context);
        this.tableName = "topic";
    }

    private static TopicDBHelper instance = null;

    /**
     * Double-checked creation under the class lock; later Context arguments are ignored once the
     * instance exists.
     */
    public static TopicDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (TopicDBHelper.class) {
                if (instance == null) {
                    instance = new TopicDBHelper(context);
                }
            }
        }
        return instance;
    }

    public ContentValues buildContentValues(Topic topic) {
        ContentValues values = new ContentValues();
        values.put("id", topic.id);
        values.put("name", topic.name);
        values.put("desc", topic.desc);
        values.put("create_time", topic.createTime);
        // A boolean put into ContentValues is stored by SQLite as an integer, which parseTopic
        // reads back with getInt.
        values.put("is_focus", topic.isFocused);
        values.put("next_page", topic.nextPage);
        // fansCount and feedCount are written as they are and read back with getLong.
        values.put("fans_count", topic.fansCount);
        values.put("feeds_count", topic.feedCount);
        values.put("icon_url", topic.icon);
        return values;
    }

    protected Topic parseTopic(Cursor cursor) {
        Topic topic = new Topic();
        try {
            // Any value above zero counts as focused: 1 gives true, and 0 gives false.
            topic.isFocused = cursor.getInt(cursor.getColumnIndexOrThrow("is_focus")) > 0 ? true
                    : false;
            topic.createTime = cursor.getString(cursor.getColumnIndexOrThrow("create_time"));
            topic.desc = cursor.getString(cursor.getColumnIndexOrThrow("desc"));
            topic.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
            topic.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            topic.nextPage = cursor.getString(cursor.getColumnIndexOrThrow("next_page"));
            topic.fansCount = cursor.getLong(cursor.getColumnIndexOrThrow("fans_count"));
            topic.feedCount = cursor.getLong(cursor.getColumnIndexOrThrow("feeds_count"));
            topic.icon = cursor.getString(cursor.getColumnIndexOrThrow("icon_url"));
        } catch (Exception e) {
            e.printStackTrace();
            topic = null;
        }
        return topic;
    }
}
