/*
 * Persists feeds to a table chosen by the constructor ("feed" for the shared instance), together
 * with everything a feed refers to: its creator, @-mentioned users, topics, comments, likes,
 * images and, for a forwarded feed, the original feed. insertFeed saves those dependencies through
 * the other helpers before writing the feed row, and delete removes dependents before the row.
 * Reading goes through parseResultSet, which turns each row into a FeedItem by column position,
 * resolves a forwarded original and then fills creator, likes, comments, topics and mentioned
 * users from their own tables. The image helper is a static field shared with
 * RecommendFeedDBHelper.
 */
package com.umeng.comm.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.umeng.comm.core.beans.BaseBean;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ForwardFeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.Like;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.db.relation.FeedTopicRelationQuery;
import com.umeng.comm.core.db.relation.FeedUserRelationQuery;
import com.umeng.comm.core.db.relation.RelationQuery;
import com.umeng.comm.core.db.cmd.DeleteCommand;
import com.umeng.comm.core.db.cmd.InsertCommand;
import com.umeng.comm.core.db.cmd.QueryCommand;
import com.umeng.comm.core.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FeedDBHelper extends AbsDBHelper {

    /**
     * The table column index.
     */
    private static final int COLUMN_ID = 0;

    /**
     * The cursor is read by position with these indexes, so they must match the table's column
     * order; a shift makes parseFeed throw or mix up fields.
     */
    private static final int COLUMN_TEXT = 2;

    private static final int COLUMN_NEXT_PAGE = 3;

    private static final int COLUMN_PUBLISH_TIME = 5;

    private static final int COLUMN_LOCATION = 6;

    private static final int COLUMN_FORWARD_ID = 7;

    private static final int COLUMN_CREATOR_ID = 8;

    private static final int COLUMN_STATUS = 9;

    private static final int COLUMN_TYPE = 10;

    private static final int COLUMN_LIKE_COUNT = 11;

    private static final int COLUMN_CUSTOM_FIELD = 12;

    private static final int COLUMN_COMMENT_COUNT = 13;

    /**
     * Holds the shared instance for the "feed" table; RecommendFeedDBHelper keeps its own instance
     * separately.
     */
    protected static FeedDBHelper instance = null;

    /**
     * Static, so it is shared by every FeedDBHelper instance, subclasses included; whichever
     * getInstance call runs last sets it.
     */
    protected static ImageDBHelper imageHelper;

	@Override
	protected BaseBean parseRow(Cursor cursor) {
		return parseFeed(cursor);
	}

	@Override
	public boolean insert(BaseBean t) {
		return insertFeed((FeedItem)t);
	}

	@Override
	public boolean insert(Object obj) {
		return insertFeed((FeedItem)obj);
	}

	@Override
	public ContentValues toContentValues(BaseBean t) {
		return buildContentValues((FeedItem)t);
	}

    private FeedDBHelper(Context context) {
        super(context);
        this.tableName = "feed";
    }

    /**
     * the constructor only for RecommendFeedDBHelper.
     */
    protected FeedDBHelper(Context context, String tableName) {
        super(context);
        this.tableName = tableName;
    }

    /**
     * Double-checked creation under the class lock; the first caller's Context is kept, and later
     * Context arguments are ignored.
     */
    public static FeedDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FeedDBHelper.class) {
                if (instance == null) {
                    instance = new FeedDBHelper(context);
                    imageHelper = new ImageDBHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean insertFeed(FeedItem feed) {
        boolean result = false;
        // A feed without an id is rejected before any dependency is written.
        if (feed == null || TextUtils.isEmpty(feed.id)) {
            Log.e("", " 无效插入feed.");
            return result;
        }

        // 先保存依赖
        insertCreator(feed.creator);
        // Dependencies are written before the feed row, so a reader that finds the row can find
        // its creator, topics, comments, likes and images.
        insertAtFriends(feed);
        insertTopics(feed.topics, feed.id);
        insertComments(feed.comments);
        insertLikes(feed.likes, feed.id);
        saveImages(feed);
        // 保存转发来的Feed
        if (feed instanceof ForwardFeedItem) {
            // Recursion stores the original feed, with its own dependencies, in the same table; a
            // chain of forwards is walked until a plain feed is reached.
            insertFeed(((ForwardFeedItem)feed).forwardItem);
        }
        result = super.insert(feed);
        return result;
    }

    @Override
    public boolean delete(Map map) {
        boolean result = false;
        // 删除依赖
        List<FeedItem> feeds = query(map, null);
        if (feeds == null || feeds.size() == 0) {
            return result;
        }
        for (FeedItem f : feeds) {
            deleteComments(f.id);
            deleteLikes(f.id);
            deleteAtFriends(f);
            deleteTopics(f);
        }
        result = super.delete(map);
        return result;
    }

    @Override
    public List<FeedItem> parseResultSet(Cursor cursor) {
        // Only used to log how long parsing took.
        long currentTime = System.currentTimeMillis();

	    List<FeedItem> list = new ArrayList<FeedItem>(
	            (cursor == null) ? 0 : cursor.getCount());
		while (cursor.moveToNext()) {
			// A row that fails to parse comes back null and is skipped, so the list can be shorter
			// than the cursor's count.
			FeedItem feed = parseFeed(cursor);
	        if (feed != null) {
	            // 填充转发feed内容
	            if (feed instanceof ForwardFeedItem) {
	                fillForwardFeed((ForwardFeedItem) feed);
	            }
	            fillDetails(feed);
	            // Each fully filled feed is handed to cache before it is added to the result.
	            cache(feed);
	            list.add(feed);
	        }
		}
        Log.d(TAG, "解析feed 耗时 : " + (System.currentTimeMillis() - currentTime) + "ms");
		return list;
	}

    /**
     * Parse Feed item
     */
    protected FeedItem parseFeed(Cursor cursor) {
        FeedItem feed = null;
        try {
            // 解析转发来的feed内容
            String id = cursor.getString(COLUMN_FORWARD_ID);
            // A non-empty origin id marks the row as a forward; buildContentValues stores "" for
            // plain feeds, and TextUtils.isEmpty treats that as a plain FeedItem.
            if (!TextUtils.isEmpty(id)) {
                feed = new ForwardFeedItem(id);
            } else {
                feed = new FeedItem();
            }
            feed.id = cursor.getString(COLUMN_ID);
            feed.creator.id = cursor.getString(COLUMN_CREATOR_ID);
            feed.text = cursor.getString(COLUMN_TEXT);
            feed.nextPageUrl = cursor.getString(COLUMN_NEXT_PAGE);
            // Images are read from the image table while the row is parsed, unlike the other
            // dependencies, which fillDetails adds later.
            feed.imageUrls = queryImages(feed.id);
            feed.publishTime = cursor.getString(COLUMN_PUBLISH_TIME);
            feed.locationAddr = cursor.getString(COLUMN_LOCATION);
            feed.status = cursor.getInt(COLUMN_STATUS);
            feed.type = cursor.getInt(COLUMN_TYPE);
            feed.likeCount = cursor.getInt(COLUMN_LIKE_COUNT);
            feed.customField = cursor.getString(COLUMN_CUSTOM_FIELD);
            feed.commentCount = cursor.getInt(COLUMN_COMMENT_COUNT);
        } catch (Exception e) {
            e.printStackTrace();
            feed = null;
        }
        return feed;
    }

    /**
     * 查询feed对应的图片
     */
    private List<ImageItem> queryImages(String feedId) {
        List<ImageItem> images = new ArrayList<ImageItem>();
        QueryCommand<ImageItem> cmd;
        // Images are matched by "feed_id", the column ImageDBHelper fills from ImageItem.id, which
        // saveImages sets to the feed id.
        cmd = new QueryCommand<ImageItem>(imageHelper);
        cmd.addParam("feed_id", feedId);
        images = (List<ImageItem>) cmd.executeSync();
        return images;
    }

    private void fillForwardFeed(ForwardFeedItem mainFeed) {
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("id", mainFeed.forwardItem.id);
        // Calls back into this helper's query, so the original feed is parsed and filled the same
        // way. If no row exists, the placeholder created by parseFeed is kept.
        List<FeedItem> list = query(map, null);
        if (list != null && list.size() > 0) {
            mainFeed.forwardItem = list.get(0);
        }
    }

    public ContentValues buildContentValues(FeedItem feed) {
        CommConfig config = CommConfig.getConfig();
        // Every row is tagged with the currently logged-in user's id, so CommConfig must have a
        // logged-in user before a feed is saved.
        String ownerId = config.loginedUser.id;
        ContentValues values = new ContentValues();
        values.put("id", feed.id);
        values.put("owner_user_id", ownerId);
        values.put("text", feed.text);
        values.put("next_page", feed.nextPageUrl);
        values.put("creator_id", feed.creator.id);
        values.put("create_time", feed.publishTime);
        values.put("loc_addr", feed.locationAddr);
        if (feed instanceof ForwardFeedItem) {
            ForwardFeedItem newFeed = (ForwardFeedItem)feed;
            values.put("origin_feed_id", newFeed.forwardItem
                    .id);
        } else {
            values.put("origin_feed_id", "");
        }
        values.put("status", feed.status);
        values.put("type", feed.type);
        values.put("like_count", feed.likeCount);
        values.put("customField", feed.customField);
        values.put("comment_count", feed.commentCount);
        return values;
    }

    /**
     * 保存feed对应的图片内容
     */
    private void saveImages(FeedItem feed) {
        // ImageItem.id is reused to carry the owning feed id, which ImageDBHelper writes into the
        // "feed_id" column.
        for (ImageItem image : feed.imageUrls) {
            image.id = feed.id;
        }

        Map<String, String> whereClause = new HashMap<String, String>();
        // 删除之前的数据
        whereClause.put("feed_id", feed.id);
        // Old images for this feed are deleted before the current list is inserted, so saving the
        // same feed twice replaces its images instead of duplicating them.
        new DeleteCommand<ImageItem>(imageHelper, whereClause)
                .executeSync();
        // 保存新的数据
        new InsertCommand<ImageItem>(imageHelper, feed.imageUrls)
                .executeSync();
    }

    private void insertAtFriends(FeedItem feed) {
        List<CommUser> ats = feed.atFriends;
        if (ats == null || ats.size() == 0) {
            return;
        }

        // Mentioned users are written to the user table before the relation rows, so fillAtFriends
        // can join back to full profiles.
        UserDBHelper.getInstance(context).insert(ats);

        // 保存全部关联数据
        DbHelper helper = DbHelperFactory.getFeedUserDbHelper(context);
        for (CommUser user : ats) {
            // Adds one (feed id, user id) pair per mentioned user.
            helper.insert(new RelationDBHelper.RelativeKeyPair(feed.id, user.id));
        }
    }

    private void insertComments(List<Comment> comments) {
        if (comments == null || comments.size() == 0) {
            return;
        }
        // Comments are saved as given; nothing here sets their feed id.
        CommentDBHelper.getInstance(context).insert(comments);
    }

    private void insertLikes(List<Like> likes, String feedId) {
        if (likes == null || likes.size() == 0) {
            return;
        }
        for (Like like : likes) {
            // Each like is stamped with the owning feed id, because fillLikes and deleteLikes look
            // likes up by "feed_id".
            like.feedId = feedId;
        }
        // 保存到本地
        LikeDBHelper helper = LikeDBHelper.getInstance(context);
        helper.insert(likes);
    }

    private void insertCreator(CommUser creator) {
        UserDBHelper.getInstance(context).insert(creator);
    }

    private void insertTopics(List<Topic> topics, String feedId) {
        if (topics == null || topics.size() == 0) {
            return;
        }
        // 先保存话题
        TopicDBHelper.getInstance(context).insert(topics);
        // 再保存关联
        RelationDBHelper helper = RelationDBHelper.getRelationHelper(context,
                "feed_topic", "feed_id", "topic_id");
        for (Topic topic : topics) {
            helper.insert(new RelationDBHelper.RelativeKeyPair(feedId, topic.id));
        }
    }

    private void deleteComments(String feedId) {
        AbsDBHelper<Comment> helper = CommentDBHelper.getInstance(context);
        // Removes every comment whose feed_id is this feed.
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("feed_id", feedId);
        helper.delete(map);
    }

    private void deleteAtFriends(FeedItem feed) {
        Map<String, String> whereClause = new HashMap<String, String>(1);
        // 删除提醒我看好友信息
        RelationDBHelper helper = RelationDBHelper.getRelationHelper(context,
                "feed_user", "feed_id",
                "user_id");
        // The feed_id entry stays fixed while user_id is overwritten on each pass, so each call
        // removes one feed-user relation row.
        whereClause.put("feed_id", feed.id);
        for (CommUser friend : feed.atFriends) {
            whereClause.put("user_id", friend.id);
            helper.delete(whereClause);
        }
    }

    private void deleteTopics(FeedItem feed) {
        Map<String, String> whereClause = new HashMap<String, String>(1);
        // 删除话题关联信息
        RelationDBHelper helper = RelationDBHelper.getRelationHelper(context,
                "feed_topic", "feed_id",
                "topic_id");
        // Same pattern as deleteAtFriends: fixed feed_id, one delete per topic id.
        whereClause.put("feed_id", feed.id);
        for (Topic topic : feed.topics) {
            whereClause.put("topic_id", topic.id);
            helper.delete(whereClause);
        }
    }

    private void deleteLikes(String feedId) {
        LikeDBHelper helper = LikeDBHelper.getInstance(context);
        Map<String, String> map = new HashMap<String, String>();
        map.put("feed_id", feedId);
        helper.delete(map);
    }

    /**
     * <p>
     * 为feed对象填充创建者，赞，评论，话题，@好友内容
     */
    private void fillDetails(FeedItem feed) {
        // The creator is filled first; the other lists come from the like, comment and relation
        // tables keyed by the feed id.
        fillCreator(feed);
        fillLikes(feed);
        fillComments(feed);
        fillTopics(feed);
        fillAtFriends(feed);
    }

    private void fillAtFriends(FeedItem feed) {
        RelationQuery<CommUser> imb = new FeedUserRelationQuery();
        imb.addParam("feed_id", feed.id);
        // 查找关联表中是否存在好友
        List<CommUser> atFriends = imb.execute(context);
        // Results are appended to the existing list rather than replacing it.
        feed.atFriends.addAll(atFriends);
    }

    private void fillLikes(FeedItem feed) {
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("feed_id", feed.id);
        List<Like> likes = LikeDBHelper.getInstance(context).query(map, null);
        // Replaces the list; the like helper's query also fills each like's creator from the user
        // table.
        feed.likes = likes;
    }

    private void fillCreator(FeedItem feed) {
        // 填充创建者属性
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", feed.creator.id);
        List<CommUser> query = UserDBHelper.getInstance(context).query(map, null);
        // When the user table has no row for the creator, the creator keeps only the id read by
        // parseFeed.
        if (query != null && query.size() > 0) {
            feed.creator = query.get(0);
        }
    }

    private void fillComments(FeedItem feed) {
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("feed_id", feed.id);
        List<Comment> coms = CommentDBHelper.getInstance(context).query(map, null);
        feed.comments = coms;
    }

    private void fillTopics(FeedItem feed) {
        RelationQuery<Topic> itb = new FeedTopicRelationQuery();
        itb.addParam("feed_id", feed.id);
        List<Topic> topics = itb.execute(context);
        // Appended like fillAtFriends, not replaced.
        feed.topics.addAll(topics);
    }
}
