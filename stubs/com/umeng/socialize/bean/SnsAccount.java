// Stand-in for the Umeng socialize SDK's SnsAccount: a signed-in platform account.
package com.umeng.socialize.bean;

public class SnsAccount {

    private final String platform;

    private final String userName;

    public SnsAccount(String platform, String userName) {
        this.platform = platform;
        this.userName = userName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUserName() {
        return userName;
    }
}
