/*
 * Holds a user's identity and credentials as plain fields and moves them between processes as a
 * Parcelable, which is how the auth service interface sends and receives it. writeToParcel and
 * CREATOR.createFromParcel form one wire format: each field is written and then read in a fixed
 * sequence, so the two must always be edited together. The class can also be stored through Java
 * serialization.
 */
package com.os.soft.osauth.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 登录用户及其认证信息（服务器json解析对象，经AIDL在服务与客户端之间传递）
 */
public class User implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    private String userName;
    private String token;
    private String cellphone;
    private String password;
    private String verifyCode;
    private String clientId;
    private String channel;
    private String theme;
    private int registSource;
    private String loginId;
    private String loginType;
    private String nickname;
    /**
     * Parcel has no boolean slot, so this travels as an int (see writeToParcel and
     * createFromParcel).
     */
    private boolean verified;
    /**
     * May be null; writeToParcel and createFromParcel carry null through as null instead of
     * turning it into an empty list.
     */
    private List<ThirdPartyUser> thirdPartyUsersList;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public int getRegistSource() {
        return registSource;
    }

    public void setRegistSource(int registSource) {
        this.registSource = registSource;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean getVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public List<ThirdPartyUser> getThirdPartyUsersList() {
        return thirdPartyUsersList;
    }

    public void setThirdPartyUsersList(List<ThirdPartyUser> thirdPartyUsersList) {
        this.thirdPartyUsersList = thirdPartyUsersList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel carries no field names, so createFromParcel must read these fourteen values in
        // exactly this order. A new field has to be added at the same position in both methods, or
        // every later field would be read into the wrong slot.
        dest.writeString(userName);
        dest.writeString(token);
        dest.writeString(cellphone);
        dest.writeString(password);
        dest.writeString(verifyCode);
        dest.writeString(clientId);
        dest.writeString(channel);
        dest.writeString(theme);
        dest.writeInt(registSource);
        dest.writeString(loginId);
        dest.writeString(loginType);
        dest.writeString(nickname);
        // true is written as 1 and false as 0; the reader treats any nonzero int as true.
        dest.writeInt(verified ? 1 : 0);
        // writeTypedList writes the element count and then each ThirdPartyUser through its own
        // writeToParcel; a null list is written as a negative count marker.
        dest.writeTypedList(thirdPartyUsersList);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            User user = new User();
            user.userName = source.readString();
            user.token = source.readString();
            user.cellphone = source.readString();
            user.password = source.readString();
            user.verifyCode = source.readString();
            user.clientId = source.readString();
            user.channel = source.readString();
            user.theme = source.readString();
            user.registSource = source.readInt();
            user.loginId = source.readString();
            user.loginType = source.readString();
            user.nickname = source.readString();
            // Mirrors the 1/0 encoding above: any nonzero value means verified.
            user.verified = source.readInt() != 0;
            // Rebuilds the list with ThirdPartyUser.CREATOR, and gives null back when the writer
            // had a null list. It must stay last to match the writer's order.
            user.thirdPartyUsersList = source.createTypedArrayList(ThirdPartyUser.CREATOR);
            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
