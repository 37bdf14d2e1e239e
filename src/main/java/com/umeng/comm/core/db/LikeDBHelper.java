/*
 * Stores likes in the "like" table as (id, user_id, feed_id) and keeps each like's creator in the
 * user table. Insert and update write or update the creator through UserDBHelper before the like
 * row. Query returns likes with full creator profiles, looked up by id from the user table.
 * FeedDBHelper reaches this class through getInstance to save, read and delete a feed's likes by
 * "feed_id".
 */
package com.umeng.comm.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.umeng.comm.core.beans.BaseBean;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Like;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LikeDBHelper extends AbsDBHelper {

	@Override
	protected BaseBean parseRow(Cursor cursor) {
		return parseLike(cursor);
	}

	@Override
	public boolean insert(BaseBean t) {
		return insertLike((Like)t);
	}

	@Override
	public boolean insert(Object obj) {
		return insertLike((Like)obj);
	}

	@Override
	public ContentValues toContentValues(BaseBean t) {
		return buildContentValues((Like)t);
	}

	@Override
	public boolean update(BaseBean t) {
		return updateLike((Like)t);
	}

	@Override
	public boolean update(Object obj) {
		return updateLike((Like)obj);
	}

    public LikeDBHelper(Context context) {
        super(context);
        this.tableName = "like";
    }

    public LikeDBHelper(Context context, String tableName) {
        // Whatever table name is passed in is replaced with "like", so both constructors end up on
        // the same table.
        super(context, tableName);
        this.tableName = "like";
    }

    private static LikeDBHelper instance;

    /**
     * Double-checked creation under the class lock; the first caller's Context is kept.
     */
    public static LikeDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LikeDBHelper.class) {
                if (instance == null) {
                    instance = new LikeDBHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean insertLike(Like like) {
        // 1.插入like的创建者
        insertCreator(like.creator);
        // 2.插入当前like
        return super.insert(like);
    }

    /**
     * 删除条目
     */
    @Override
    public boolean delete(Map query) {
        // Matches are loaded before deleting; when nothing matches, the method returns false and
        // super.delete is not called.
        List<Like> likes = query(query, null);
        if (likes == null || likes.size() == 0) {
            return false;
        }
        for (Like like : likes) {
            deleteFeedLikes(like.creator.id);
        }
        return super.delete(query);
    }

    public boolean updateLike(Like like) {
        // 更新like的创建者
        updateCreator(like.creator);
        return super.update(like);
    }

    /**
     * 此处需要重写,查询转赞之余need import the user info to Like model.
     */
	@Override
	public List query(Map map, String orderBy) {
		List<Like> likes = super.query(map, orderBy);
		// Each like's creator is swapped for the full user row when one exists.
		fillCreators(likes);
		return likes;
	}

    public ContentValues buildContentValues(Like like) {
        ContentValues values = new ContentValues();
        values.put("id", like.id);
        // Only the creator's id is stored, and the profile lives in the user table.
        values.put("user_id", like.creator.id);
        values.put("feed_id", like.feedId);
        return values;
    }

    protected Like parseLike(Cursor cursor) {
        Like like = new Like();
        like.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        // Only the creator id is set here; query fills the rest through fillCreators.
        like.creator.id = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
        like.feedId = cursor.getString(cursor.getColumnIndexOrThrow("feed_id"));
        return like;
    }

    private void insertCreator(CommUser user) {
        UserDBHelper helper = UserDBHelper.getInstance(context);
        helper.insert(user);
    }

    private void deleteFeedLikes(String feedId) {
	}

    private void updateCreator(CommUser user) {
        UserDBHelper helper = UserDBHelper.getInstance(context);
        helper.update(user);
    }

    private void fillCreators(List< Like> likes) {
        // One map is reused with "id" overwritten per like, so each lookup matches just that
        // like's creator.
        Map<String, String> map = new HashMap<String, String>(1);
        for (Like like : likes) {
            map.put("id", like.creator.id);
            List<CommUser> query = UserDBHelper.getInstance(context).query(map, null);
            if (query != null && query.size() > 0) {
                like.creator = query.get(0);
            }
        }
    }

}
