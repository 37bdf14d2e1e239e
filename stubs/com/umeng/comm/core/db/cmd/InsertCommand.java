// Stand-in for the Umeng community SDK's InsertCommand: stores a list of beans through a helper.
package com.umeng.comm.core.db.cmd;

import com.umeng.comm.core.db.AbsDBHelper;

import java.util.List;

public class InsertCommand<T> {

    private final AbsDBHelper helper;
    private final List<T> items;

    public InsertCommand(AbsDBHelper helper, List<T> items) {
        this.helper = helper;
        this.items = items;
    }

    /** @return true when every bean was stored */
    public Object executeSync() {
        return helper.insert(items);
    }
}
