// Stand-in for the Umeng community SDK's CommentDBHelper: stores comments in the "comment" table (their
// creator and reply user by id).
package com.umeng.comm.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;

public class CommentDBHelper extends AbsDBHelper<Comment> {

    private static CommentDBHelper instance;

    private CommentDBHelper(Context context) {
        super(context, "comment");
    }

    public static synchronized CommentDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CommentDBHelper(context);
        }
        return instance;
    }

    @Override
    public ContentValues toContentValues(Comment comment) {
        ContentValues values = new ContentValues();
        values.put("id", comment.id);
        values.put("feed_id", comment.feedId);
        values.put("text", comment.text);
        values.put("custom", comment.customField);
        values.put("creator_id", comment.creator.id);
        values.put("reply_user_id", comment.replyUser == null ? null : comment.replyUser.id);
        return values;
    }

    @Override
    protected Comment parseRow(Cursor cursor) {
        Comment comment = new Comment();
        comment.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        comment.feedId = cursor.getString(cursor.getColumnIndexOrThrow("feed_id"));
        comment.text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        comment.customField = cursor.getString(cursor.getColumnIndexOrThrow("custom"));
        comment.creator.id = cursor.getString(cursor.getColumnIndexOrThrow("creator_id"));
        String replyUserId = cursor.getString(cursor.getColumnIndexOrThrow("reply_user_id"));
        if (replyUserId != null) {
            comment.replyUser = new CommUser();
            comment.replyUser.id = replyUserId;
        }
        return comment;
    }
}
