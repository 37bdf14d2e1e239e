// Stand-in for the Umeng community SDK's RelationQuery: finds the beans linked through a relation table,
// e.g. a feed's topics through "feed_topic".
package com.umeng.comm.core.db.relation;

import android.content.Context;

import com.umeng.comm.core.db.AbsDBHelper;
import com.umeng.comm.core.db.RelationDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RelationQuery<T> {

    private final String table;
    private final String firstColumn;
    private final String secondColumn;
    private final Map<String, String> params = new HashMap<String, String>();

    protected RelationQuery(String table, String firstColumn, String secondColumn) {
        this.table = table;
        this.firstColumn = firstColumn;
        this.secondColumn = secondColumn;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /** The helper of the table the second keys point into. */
    protected abstract AbsDBHelper targetHelper(Context context);

    @SuppressWarnings("unchecked")
    public List<T> execute(Context context) {
        List<String> ids = RelationDBHelper.getRelationHelper(context, table, firstColumn,
                secondColumn).query(params);
        AbsDBHelper helper = targetHelper(context);
        List<T> result = new ArrayList<T>();
        Map<String, String> map = new HashMap<String, String>(1);
        for (String id : ids) {
            map.put("id", id);
            result.addAll(helper.query(map, null));
        }
        return result;
    }
}
