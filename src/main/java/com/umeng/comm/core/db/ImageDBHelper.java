/*
 * Maps feed images to rows in "feed_images", where ImageItem.id is stored as, and read back from,
 * the feed_id column. Images carry no id of their own, so FeedDBHelper deletes a feed's images by
 * feed_id and inserts the whole list again.
 */
package com.umeng.comm.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.umeng.comm.core.beans.BaseBean;
import com.umeng.comm.core.beans.ImageItem;

public class ImageDBHelper extends AbsDBHelper {

	@Override
	protected BaseBean parseRow(Cursor cursor) {
		return parseImage(cursor);
	}

	@Override
	public ContentValues toContentValues(BaseBean t) {
		return buildContentValues((ImageItem)t);
	}

	/**
	 * Protected so that FeedDBHelper and RecommendFeedDBHelper can create it; no shared instance
	 * is kept here.
	 */
	protected ImageDBHelper(Context context) {
		super(context);
		this.tableName = "feed_images";
	}

    public ContentValues buildContentValues(ImageItem item) {
        ContentValues values = new ContentValues();
        values.put("feed_id", item.id);
        values.put("thumbnail", item.thumbnail);
        values.put("middle", item.middleImageUrl);
        values.put("origin", item.originImageUrl);
        return values;
    }

    protected ImageItem parseImage(Cursor cursor) {
        ImageItem image = new ImageItem();
        // The id read back is the owning feed's id, not a per-image id, so several images share
        // it.
        image.id = cursor.getString(cursor.getColumnIndexOrThrow("feed_id"));
        image.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("thumbnail"));
        image.middleImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("middle"));
        image.originImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("origin"));
        return image;
    }
}
