/*
 * Stores and reads fan relations, where each row in the "user_fans" table links a user (user_id)
 * to one of that user's fans (fans_user_id). A fan travels as a CommUser whose id is the fan and
 * whose extraData carries the followed user's id under "user_id"; buildContentValues and parseUser
 * convert between that shape and a row. Inserting writes the fan's profile to the user table
 * before the relation row, and querying reads relation rows and then copies profile fields back
 * from the user table. FollowDBHelper reuses this flow for its own table and columns.
 */
package com.umeng.comm.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.umeng.comm.core.beans.BaseBean;
import com.umeng.comm.core.beans.CommUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FansDBHelper extends AbsDBHelper {

    protected FansDBHelper(Context context) {
        super(context);
        // The subclass constructor assigns its own table name after this one runs, so this value
        // applies only to direct instances.
        this.tableName = "user_fans";
    }

    /**
     * Builds a new helper on every call rather than keeping a shared instance.
     */
    public static FansDBHelper createFansHelper(Context context) {
        return new FansDBHelper(context);
    }

    @Override
    protected BaseBean parseRow(Cursor cursor) {
        return parseUser(cursor);
    }

    @Override
    public boolean insert(BaseBean t) {
        return insertFan((CommUser)t);
    }

    @Override
    public boolean insert(Object obj) {
        return insertFan((CommUser)obj);
    }

    @Override
    public ContentValues toContentValues(BaseBean t) {
        return buildContentValues((CommUser) t);
    }

    /**
     * 对于粉丝列表，不仅要保存到本表中还需要保存到user表中
     */
    public boolean insertFan(CommUser user) {
        boolean result = false;

        // Both the fan id and the extraData "user_id" must be non-empty, so a half-filled user
        // writes nothing and the method returns false.
        if (isValidUser(user)) {
            // The profile goes into the user table first so that query can later fill name, level,
            // icon and gender from it. The returned flag reflects only the relation insert.
            UserDBHelper userHelper = UserDBHelper.getInstance(context);
            // 先插入user表
            userHelper.insert(user);
            // 再保存关联数据
            result = super.insert(user);
        }
        return result;
    }

    /**
     * Only a map with exactly two entries is passed on, for example user_id plus fans_user_id, so
     * a single-key map can never clear a whole fan list; any other size returns false.
     */
    @Override
    public boolean delete(Map map) {
        // map的size必须满足size=2
        return (map != null && (map.size() == 2)) ? super.delete(map) : false;
    }

    /**
     * 查询语句中必须包含user_id
     */
    protected boolean hasUserIdParam(Map<String, String> map) {
        return (map != null) && !TextUtils.isEmpty((map.get("user_id")));
    }

    /**
     * 此处要注意查询语句中必须包含user_id
     */
    @Override
    public List query(Map map, String orderBy) {
        // An immutable empty list is returned when user_id is missing, so callers must not add to
        // the result in that case.
        List<CommUser> appends = Collections.emptyList();

        if (hasUserIdParam(map)) {
            appends = super.query(map, orderBy);
            fillUserDetails(appends);
        }
        return appends;
    }

    /**
     * 填充粉丝的相关信息
     */
    private void fillUserDetails(List<CommUser> listUser) {
        // One map is reused and its "id" entry is overwritten for each fan, so each lookup matches
        // only the current fan.
        Map<String, String> map = new HashMap<String, String>(1);
        for (CommUser user : listUser) {
            map.put("id", user.id);
            List<CommUser> query = UserDBHelper.getInstance(context).query(map, null);
            // When the fan has no row in the user table, it keeps only the id and the extraData
            // set by parseUser.
            if (query != null && query.size() > 0) {
                CommUser user2 = query.get(0);
                user.name = user2.name;
                user.level = user2.level;
                user.iconUrl = user2.iconUrl;
                user.gender = user2.gender;
            }
        }
    }

    public ContentValues buildContentValues(CommUser user) {
        ContentValues values = new ContentValues();
        values.put("fans_user_id", user.id);
        // Reads the owner id from extraData; isValidUser runs before super.insert, so insertFan
        // never builds a row without it.
        values.put("user_id", user.extraData.getString("user_id"));
        return values;
    }

    /**
     * Columns are looked up by name, so column order in the table does not matter; a missing
     * column throws.
     */
    protected CommUser parseUser(Cursor cursor) {
        CommUser user = new CommUser();
        user.id = cursor.getString(cursor.getColumnIndexOrThrow("fans_user_id"));
        String userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
        user.extraData.putString("user_id", userId);
        return user;
    }

    protected boolean isValidUser(CommUser user) {
        return !TextUtils.isEmpty(user.id) && !TextUtils.isEmpty(user.extraData.getString("user_id"));
    }
}
