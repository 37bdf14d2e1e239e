// Stand-in for the Umeng community SDK's QueryCommand: a query of a helper's table by column values.
package com.umeng.comm.core.db.cmd;

import com.umeng.comm.core.db.AbsDBHelper;

import java.util.HashMap;
import java.util.Map;

public class QueryCommand<T> {

    private final AbsDBHelper helper;
    private final Map<String, String> params = new HashMap<String, String>();

    public QueryCommand(AbsDBHelper helper) {
        this.helper = helper;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /** @return the List of beans found */
    public Object executeSync() {
        return helper.query(params, null);
    }
}
