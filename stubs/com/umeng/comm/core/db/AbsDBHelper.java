// Stand-in for the Umeng community SDK's AbsDBHelper: stores beans of one table in the SQLite database
// umeng_comm.db, which it creates with every table of the community helpers.
package com.umeng.comm.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.umeng.comm.core.beans.BaseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbsDBHelper<T extends BaseBean> {

    /**
     * Feed tables are read by column position (FeedDBHelper); column 4 is not used by the helpers.
     */
    private static final String FEED_COLUMNS = "(id TEXT PRIMARY KEY, owner_user_id TEXT, text TEXT,"
            + " next_page TEXT, reserved TEXT, create_time TEXT, loc_addr TEXT, origin_feed_id TEXT,"
            + " creator_id TEXT, status INTEGER, type INTEGER, like_count INTEGER, customField TEXT,"
            + " comment_count INTEGER)";

    private static final String[] TABLES = {
            "CREATE TABLE feed " + FEED_COLUMNS,
            "CREATE TABLE feed_recommend " + FEED_COLUMNS,
            "CREATE TABLE feed_images (feed_id TEXT, thumbnail TEXT, middle TEXT, origin TEXT)",
            "CREATE TABLE user (id TEXT PRIMARY KEY, name TEXT, icon_url TEXT, gender TEXT,"
                    + " level INTEGER, age INTEGER)",
            "CREATE TABLE comment (id TEXT PRIMARY KEY, feed_id TEXT, text TEXT, custom TEXT,"
                    + " creator_id TEXT, reply_user_id TEXT)",
            "CREATE TABLE \"like\" (id TEXT PRIMARY KEY, user_id TEXT, feed_id TEXT)",
            "CREATE TABLE topic (id TEXT PRIMARY KEY, name TEXT, \"desc\" TEXT, create_time TEXT,"
                    + " is_focus INTEGER, next_page TEXT, fans_count INTEGER, feeds_count INTEGER,"
                    + " icon_url TEXT)",
            "CREATE TABLE user_fans (fans_user_id TEXT, user_id TEXT, UNIQUE (fans_user_id, user_id))",
            "CREATE TABLE user_follow (user_id TEXT, followed_user_id TEXT,"
                    + " UNIQUE (user_id, followed_user_id))",
            "CREATE TABLE feed_topic (feed_id TEXT, topic_id TEXT, UNIQUE (feed_id, topic_id))",
            "CREATE TABLE feed_user (feed_id TEXT, user_id TEXT, UNIQUE (feed_id, user_id))"
    };

    private static SQLiteOpenHelper openHelper;

    protected static String TAG = AbsDBHelper.class.getSimpleName();

    protected Context context;

    protected String tableName;

    public AbsDBHelper(Context context) {
        this.context = context;
    }

    public AbsDBHelper(Context context, String table) {
        this.context = context;
        this.tableName = table;
    }

    protected abstract T parseRow(Cursor cursor);

    public abstract ContentValues toContentValues(T t);

    /** Writes the bean's row, replacing a row with the same key. */
    public boolean insert(T t) {
        return insertRow(context, tableName, toContentValues(t));
    }

    /** A bean, or a List of beans. */
    @SuppressWarnings("unchecked")
    public boolean insert(Object obj) {
        return obj instanceof List ? insert((List<T>) obj) : insert((T) obj);
    }

    /** @return true when every bean was written */
    public boolean insert(List<T> list) {
        boolean result = true;
        for (T t : list) {
            result &= insert(t);
        }
        return result;
    }

    /** Updates the row with the bean's id. */
    public boolean update(T t) {
        ContentValues values = toContentValues(t);
        List<Object> args = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("UPDATE \"" + tableName + "\" SET ");
        for (String key : values.keySet()) {
            sql.append(args.isEmpty() ? "" : ", ").append('"').append(key).append("\" = ?");
            args.add(values.get(key));
        }
        sql.append(" WHERE id = ?");
        args.add(t.id);
        return execute(context, sql.toString(), args) > 0;
    }

    @SuppressWarnings("unchecked")
    public boolean update(Object obj) {
        return update((T) obj);
    }

    /** Deletes the rows whose columns equal the map's values (all rows for an empty map). */
    public boolean delete(Map map) {
        List<Object> args = new ArrayList<Object>();
        String where = where(map, args);
        return execute(context, "DELETE FROM \"" + tableName + "\"" + where, args) > 0;
    }

    /** @return the rows whose columns equal the map's values, in orderBy order when given */
    public List<T> query(Map map, String orderBy) {
        List<Object> args = new ArrayList<Object>();
        String sql = "SELECT * FROM \"" + tableName + "\"" + where(map, args)
                + (orderBy == null ? "" : " ORDER BY " + orderBy);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        Cursor cursor = database(context).rawQuery(sql, selectionArgs);
        try {
            return parseResultSet(cursor);
        } finally {
            cursor.close();
        }
    }

    public List<T> parseResultSet(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        while (cursor.moveToNext()) {
            T t = parseRow(cursor);
            if (t != null) {
                cache(t);
                list.add(t);
            }
        }
        return list;
    }

    /**
     * Nothing in this fragment reads a memory cache, so none is kept.
     */
    protected void cache(T t) {
    }

    static synchronized SQLiteDatabase database(Context context) {
        if (openHelper == null) {
            openHelper = new SQLiteOpenHelper(context.getApplicationContext(), "umeng_comm.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String table : TABLES) {
                        db.execSQL(table);
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return openHelper.getWritableDatabase();
    }

    /** " WHERE "a" = ? AND ..." for the map's entries (their values go to args), or "". */
    static String where(Map<?, ?> map, List<Object> args) {
        StringBuilder where = new StringBuilder();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                where.append(args.isEmpty() ? " WHERE \"" : " AND \"").append(entry.getKey())
                        .append("\" = ?");
                args.add(entry.getValue());
            }
        }
        return where.toString();
    }

    static boolean insertRow(Context context, String table, ContentValues values) {
        List<Object> args = new ArrayList<Object>();
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String key : values.keySet()) {
            columns.append(args.isEmpty() ? "\"" : ", \"").append(key).append('"');
            marks.append(args.isEmpty() ? "?" : ", ?");
            args.add(values.get(key));
        }
        SQLiteStatement statement = database(context).compileStatement("INSERT OR REPLACE INTO \""
                + table + "\" (" + columns + ") VALUES (" + marks + ")");
        try {
            bind(statement, args);
            return statement.executeInsert() != -1;
        } finally {
            statement.close();
        }
    }

    /** @return the number of rows changed */
    static int execute(Context context, String sql, List<Object> args) {
        SQLiteStatement statement = database(context).compileStatement(sql);
        try {
            bind(statement, args);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static void bind(SQLiteStatement statement, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            if (arg == null) {
                statement.bindNull(i + 1);
            } else if (arg instanceof Number || arg instanceof Boolean) {
                statement.bindLong(i + 1, arg instanceof Boolean ? ((Boolean) arg ? 1 : 0)
                        : ((Number) arg).longValue());
            } else {
                statement.bindString(i + 1, arg.toString());
            }
        }
    }
}
