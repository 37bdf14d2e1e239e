/*
 * Checks the community database helpers against the test's SQLite: each test writes beans through
 * a helper got from the application context, reads them back with a map of column conditions built
 * by where, and compares the fields. feed builds one feed that carries a creator, an at-friend, a
 * topic, a comment, a like and an image, so a single insert reaches each related table and a
 * single delete can be checked against all of them. setUp fixes the logged-in user's id before
 * every test.
 */
package com.umeng.comm.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ForwardFeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.Like;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.db.relation.FeedTopicRelationQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The community DB helpers save, read and delete their beans in SQLite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelpersTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The shared config's logged-in user gets the id "me" before each test, so every test
        // starts with the same value there.
        CommConfig.getConfig().loginedUser.id = "me";
    }

    private static CommUser user(String id, String name) {
        CommUser user = new CommUser();
        user.id = id;
        user.name = name;
        user.gender = CommUser.Gender.FEMALE;
        return user;
    }

    /**
     * Pairs the arguments in order as key, value, key, value: where("user_id", "u6",
     * "fans_user_id", "u5") gives two entries and where() an empty map. An odd count throws
     * ArrayIndexOutOfBoundsException at keyValues[i + 1], and a repeated key keeps its last value.
     */
    private static Map<String, String> where(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Every related bean gets a fixed value that the read-back asserts look for; the comment's id
     * "c-" + id and its feedId tie it to this feed.
     */
    private static FeedItem feed(String id) {
        FeedItem feed = new FeedItem();
        feed.id = id;
        feed.text = "text of " + id;
        feed.creator = user("u1", "Ann");
        feed.atFriends.add(user("u2", "Bob"));
        Topic topic = new Topic();
        topic.id = "t1";
        topic.name = "lotto";
        topic.isFocused = true;
        feed.topics.add(topic);
        Comment comment = new Comment();
        comment.id = "c-" + id;
        comment.feedId = id;
        comment.text = "nice";
        comment.creator.id = "u2";
        feed.comments.add(comment);
        Like like = new Like();
        like.id = "l-" + id;
        like.creator = user("u2", "Bob");
        feed.likes.add(like);
        ImageItem image = new ImageItem();
        image.originImageUrl = "file:///sdcard/a.jpg";
        feed.imageUrls.add(image);
        feed.commentCount = 1;
        return feed;
    }

    @Test
    public void feedIsSavedWithItsRelationsAndReadBack() {
        // f2 wraps f1, and inserting f2 alone is enough for f1 to be found by its own id below.
        ForwardFeedItem forward = new ForwardFeedItem("f1");
        forward.forwardItem = feed("f1");
        forward.id = "f2";
        forward.text = "forwarded";
        assertTrue(FeedDBHelper.getInstance(context).insertFeed(forward));

        List<FeedItem> found = FeedDBHelper.getInstance(context).query(where("id", "f1"), null);
        assertEquals(1, found.size());
        FeedItem f1 = found.get(0);
        assertEquals("text of f1", f1.text);
        assertEquals("Ann", f1.creator.name);
        assertEquals("Bob", f1.atFriends.get(0).name);
        assertEquals("lotto", f1.topics.get(0).name);
        assertTrue(f1.topics.get(0).isFocused);
        assertEquals("nice", f1.comments.get(0).text);
        assertEquals("Bob", f1.likes.get(0).creator.name);
        assertEquals("file:///sdcard/a.jpg", f1.imageUrls.get(0).originImageUrl);
        assertEquals(1, f1.commentCount);

        // Read back by id, f2 comes out as a ForwardFeedItem with the wrapped feed's text
        // restored.
        FeedItem f2 = (FeedItem) FeedDBHelper.getInstance(context).query(where("id", "f2"), null).get(0);
        assertTrue(f2 instanceof ForwardFeedItem);
        assertEquals("text of f1", ((ForwardFeedItem) f2).forwardItem.text);

        // The recommended feeds have a table of their own.
        FeedDBHelper recommend = RecommendFeedDBHelper.getRecommendInstance(context);
        // f1 was stored only through the plain helper, so an empty result here shows the two
        // helpers read different tables.
        assertTrue(recommend.query(where("id", "f1"), null).isEmpty());
        assertTrue(recommend.insertFeed(feed("f3")));
        assertEquals("text of f3", ((FeedItem) recommend.query(where("id", "f3"), null).get(0)).text);
    }

    @Test
    public void deletingAFeedDeletesItsCommentsLikesAndRelations() {
        FeedDBHelper helper = FeedDBHelper.getInstance(context);
        helper.insertFeed(feed("f4"));
        // delete returns true here because a row went; the same call below returns false once
        // nothing matches.
        assertTrue(helper.delete(where("id", "f4")));

        assertTrue(helper.query(where("id", "f4"), null).isEmpty());
        // Comments and likes are looked up by feed_id, the column that links them to the deleted
        // feed.
        assertTrue(CommentDBHelper.getInstance(context).query(where("feed_id", "f4"), null).isEmpty());
        assertTrue(LikeDBHelper.getInstance(context).query(where("feed_id", "f4"), null).isEmpty());
        FeedTopicRelationQuery topics = new FeedTopicRelationQuery();
        topics.addParam("feed_id", "f4");
        assertTrue(topics.execute(context).isEmpty());
        assertFalse(helper.delete(where("id", "f4")));
    }

    @Test
    public void fansAndFollowsAreKeptPerUser() {
        CommUser fan = user("u5", "Eve");
        fan.extraData.putString("user_id", "u6");
        FansDBHelper fans = FansDBHelper.createFansHelper(context);
        assertTrue(fans.insertFan(fan));
        // A user with no name and no user_id extra is refused, and insertFan returns false.
        assertFalse(fans.insertFan(user("u7", null)));

        List<CommUser> found = fans.query(where("user_id", "u6"), null);
        assertEquals(Arrays.asList("u5"), Arrays.asList(found.get(0).id));
        // The name comes from the user table; the fans table holds the ids.
        assertEquals("Eve", found.get(0).name);
        // An empty condition map finds nothing rather than every fan.
        assertEquals(Collections.emptyList(), fans.query(where(), null));

        FollowDBHelper follows = FollowDBHelper.createFollowHelper(context);
        assertTrue(follows.insert(fan));
        assertEquals("u5", ((CommUser) follows.query(where("user_id", "u6"), null).get(0)).id);
        // user_id alone does not delete the fan; both user_id and fans_user_id must match.
        assertFalse(fans.delete(where("user_id", "u6")));
        assertTrue(fans.delete(where("user_id", "u6", "fans_user_id", "u5")));
        assertTrue(fans.query(where("user_id", "u6"), null).isEmpty());
        // Deleting the fan leaves the follow row stored through the other helper untouched.
        assertEquals(1, follows.query(where("user_id", "u6"), null).size());
    }

    @Test
    public void likesAndTopicsAreUpdatedInPlace() {
        Like like = new Like();
        like.id = "l9";
        like.feedId = "f9";
        like.creator = user("u9", "Kim");
        LikeDBHelper likes = LikeDBHelper.getInstance(context);
        assertTrue(likes.insert(like));
        // The name is changed on the same bean, so update has to write the creator's new name for
        // the query to see it.
        like.creator.name = "Kim Lee";
        assertTrue(likes.update(like));
        assertEquals("Kim Lee", ((Like) likes.query(where("id", "l9"), null).get(0)).creator.name);

        Topic topic = new Topic();
        topic.id = "t9";
        topic.name = "draws";
        topic.feedCount = 3;
        TopicDBHelper topics = TopicDBHelper.getInstance(context);
        topics.insert(topic);
        topic.feedCount = 4;
        // Inserting a topic with an existing id replaces the row: one row remains, with feedCount
        // 4.
        topics.insert(topic);
        List<Topic> found = topics.query(where("id", "t9"), null);
        assertEquals(1, found.size());
        assertEquals(4, found.get(0).feedCount);
        // isFocused was never set on this topic, so it reads back false.
        assertFalse(found.get(0).isFocused);
    }
}
