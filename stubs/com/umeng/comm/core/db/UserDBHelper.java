// Stand-in for the Umeng community SDK's UserDBHelper: stores users in the "user" table.
package com.umeng.comm.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.umeng.comm.core.beans.CommUser;

public class UserDBHelper extends AbsDBHelper<CommUser> {

    private static UserDBHelper instance;

    private UserDBHelper(Context context) {
        super(context, "user");
    }

    public static synchronized UserDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UserDBHelper(context);
        }
        return instance;
    }

    @Override
    public ContentValues toContentValues(CommUser user) {
        ContentValues values = new ContentValues();
        values.put("id", user.id);
        values.put("name", user.name);
        values.put("icon_url", user.iconUrl);
        values.put("gender", user.gender == null ? null : user.gender.name());
        values.put("level", user.level);
        values.put("age", user.age);
        return values;
    }

    @Override
    protected CommUser parseRow(Cursor cursor) {
        CommUser user = new CommUser();
        user.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        user.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        user.iconUrl = cursor.getString(cursor.getColumnIndexOrThrow("icon_url"));
        String gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
        user.gender = gender == null ? null : CommUser.Gender.valueOf(gender);
        user.level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
        user.age = cursor.getInt(cursor.getColumnIndexOrThrow("age"));
        return user;
    }
}
