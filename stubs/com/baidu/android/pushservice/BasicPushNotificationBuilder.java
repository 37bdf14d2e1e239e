// Stand-in for the Baidu push SDK's BasicPushNotificationBuilder: keeps the settings it is given.
package com.baidu.android.pushservice;

public class BasicPushNotificationBuilder {

    public int notificationDefaults;

    public int notificationFlags;

    public int statusbarIcon;

    public void setNotificationDefaults(int defaults) {
        notificationDefaults = defaults;
    }

    public void setNotificationFlags(int flags) {
        notificationFlags = flags;
    }

    public void setStatusbarIcon(int icon) {
        statusbarIcon = icon;
    }
}
