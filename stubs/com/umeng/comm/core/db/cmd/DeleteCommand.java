// Stand-in for the Umeng community SDK's DeleteCommand: deletes a helper's rows by column values.
package com.umeng.comm.core.db.cmd;

import com.umeng.comm.core.db.AbsDBHelper;

import java.util.Map;

public class DeleteCommand<T> {

    private final AbsDBHelper helper;
    private final Map<String, String> where;

    public DeleteCommand(AbsDBHelper helper, Map<String, String> where) {
        this.helper = helper;
        this.where = where;
    }

    /** @return true when rows were deleted */
    public Object executeSync() {
        return helper.delete(where);
    }
}
