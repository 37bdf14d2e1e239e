// Stand-in for the Umeng socialize SDK's SocializeUser: the accounts signed in on the platforms.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeUser {

    public List<SnsAccount> mAccounts = new ArrayList<SnsAccount>();
}
