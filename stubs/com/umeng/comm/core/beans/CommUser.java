// Stand-in for the Umeng community SDK's CommUser: a community user.
package com.umeng.comm.core.beans;

import android.os.Bundle;

public class CommUser extends BaseBean {

    public enum Gender {
        MALE, FEMALE
    }

    /** null for an ordinary user. */
    public enum Permisson {
        ADMIN
    }

    public String name;
    public String iconUrl;
    public int level;
    public int age;
    public Gender gender;
    public Source source;
    public Permisson permisson;
    public Bundle extraData = new Bundle();

    public CommUser() {
    }
}
