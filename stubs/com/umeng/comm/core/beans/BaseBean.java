// Stand-in for the Umeng community SDK's com.umeng.comm.core.beans.BaseBean: the id every bean carries.
package com.umeng.comm.core.beans;

public class BaseBean {
    public String id;
}
