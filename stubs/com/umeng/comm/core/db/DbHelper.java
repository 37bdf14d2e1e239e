// Stand-in for the Umeng community SDK's DbHelper: something that stores an object.
package com.umeng.comm.core.db;

public interface DbHelper {
    boolean insert(Object obj);
}
