/*
 * Carries the type of one third-party account bound to a user, and moves it between processes as a
 * Parcelable or stores it through Java serialization.
 */
package com.os.soft.osauth.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 用户绑定的第三方帐号，type见Enums.ThirdPartyTypes
 */
public class ThirdPartyUser implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel layout is this single int; createFromParcel reads exactly the same value
        // back, so the two must change together.
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<ThirdPartyUser> CREATOR = new Parcelable.Creator<ThirdPartyUser>() {
        @Override
        public ThirdPartyUser createFromParcel(Parcel source) {
            ThirdPartyUser thirdPartyUser = new ThirdPartyUser();
            thirdPartyUser.type = source.readInt();
            return thirdPartyUser;
        }

        @Override
        public ThirdPartyUser[] newArray(int size) {
            return new ThirdPartyUser[size];
        }
    };
}
