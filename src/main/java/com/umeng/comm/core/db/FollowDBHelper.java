/*
 * Stores follow relations in "user_follow": each row links a user (user_id) to a user they follow
 * (followed_user_id). Everything else comes from FansDBHelper: inserts still write the followed
 * user's profile to the user table first, deletes still need a two-entry map, and queries still
 * need a non-empty user_id and copy profile fields back. The CommUser id here is the followed
 * user, and extraData "user_id" is the follower.
 */
package com.umeng.comm.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.umeng.comm.core.beans.BaseBean;
import com.umeng.comm.core.beans.CommUser;

import java.util.Map;

class FollowDBHelper extends FansDBHelper {

    private FollowDBHelper(Context context) {
        super(context);
        // Runs after the FansDBHelper constructor, replacing its table name.
        this.tableName = "user_follow";
    }

    public static FollowDBHelper createFollowHelper(Context context) {
        return new FollowDBHelper(context);
    }

    @Override
    protected BaseBean parseRow(Cursor cursor) {
        return parseUser(cursor);
    }

    @Override
    public ContentValues toContentValues(BaseBean t) {
        return buildContentValues((CommUser) t);
    }

    @Override
    protected boolean hasUserIdParam(Map<String, String> map) {
        return (map != null) && !TextUtils.isEmpty((map.get("user_id")));
    }

    @Override
    public ContentValues buildContentValues(CommUser user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.extraData.getString("user_id"));
        // Same user shape as fans, but the id goes into followed_user_id instead of fans_user_id.
        values.put("followed_user_id", user.id);
        return values;
    }

    @Override
    protected CommUser parseUser(Cursor cursor) {
        CommUser user = new CommUser();
        user.id = cursor.getString(cursor.getColumnIndexOrThrow("followed_user_id"));
        user.extraData.putString("user_id",
                cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
        return user;
    }

    @Override
    protected boolean isValidUser(CommUser user) {
        return !TextUtils.isEmpty(user.id) && !TextUtils.isEmpty(user.extraData.getString("user_id"));
    }

}
