// Stand-in for the Umeng community SDK's CommConfig: holds the logged-in user (an empty user before login).
package com.umeng.comm.core.beans;

public class CommConfig {

    private static final CommConfig config = new CommConfig();

    public CommUser loginedUser = new CommUser();

    public static CommConfig getConfig() {
        return config;
    }
}
