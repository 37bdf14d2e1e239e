// Stand-in for the Umeng community SDK's RelationDBHelper: a table of key pairs linking two tables, such as
// "feed_topic" (feed_id, topic_id).
package com.umeng.comm.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelationDBHelper implements DbHelper {

    public static class RelativeKeyPair {
        final String first;
        final String second;

        public RelativeKeyPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    private final Context context;
    private final String table;
    private final String firstColumn;
    private final String secondColumn;

    private RelationDBHelper(Context context, String table, String firstColumn, String secondColumn) {
        this.context = context;
        this.table = table;
        this.firstColumn = firstColumn;
        this.secondColumn = secondColumn;
    }

    public static RelationDBHelper getRelationHelper(Context context, String table,
            String firstColumn, String secondColumn) {
        return new RelationDBHelper(context, table, firstColumn, secondColumn);
    }

    /** Stores a RelativeKeyPair. */
    @Override
    public boolean insert(Object obj) {
        RelativeKeyPair pair = (RelativeKeyPair) obj;
        ContentValues values = new ContentValues();
        values.put(firstColumn, pair.first);
        values.put(secondColumn, pair.second);
        return AbsDBHelper.insertRow(context, table, values);
    }

    public boolean delete(Map<String, String> map) {
        List<Object> args = new ArrayList<Object>();
        String where = AbsDBHelper.where(map, args);
        return AbsDBHelper.execute(context, "DELETE FROM \"" + table + "\"" + where, args) > 0;
    }

    /** @return the second keys of the pairs whose columns equal the map's values */
    public List<String> query(Map<String, String> map) {
        List<Object> args = new ArrayList<Object>();
        String where = AbsDBHelper.where(map, args);
        Cursor cursor = AbsDBHelper.database(context).rawQuery("SELECT \"" + secondColumn
                + "\" FROM \"" + table + "\"" + where, args.toArray(new String[args.size()]));
        List<String> keys = new ArrayList<String>();
        try {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return keys;
    }
}
