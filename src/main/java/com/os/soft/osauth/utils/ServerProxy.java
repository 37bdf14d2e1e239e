/*
 * Wraps the account server's HTTP actions. Each public method builds a string map seeded by
 * inintParamsMap and adds its own fields; most also add an MD5 sign over a fixed concatenation of
 * those fields. The map is then posted through the OSHttpUtils singleton to a URL made by one of
 * three builders. registerUser, login and thirdPartyLogin store the returned user in OSAuthManager
 * when the code is Success, before handing the response to the caller. The token-carrying calls
 * read the token from that stored user, so they depend on one of those three having succeeded
 * first.
 */
package com.os.soft.osauth.utils;

import android.util.Log;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.os.soft.http.bean.OSResponse;
import com.os.soft.http.context.Enums.ResultCodes;
import com.os.soft.http.utils.OSHttpUtils;
import com.os.soft.osauth.context.AuthenticationEntry;
import com.os.soft.osauth.context.Enums;
import com.os.soft.osauth.pojo.User;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务端请求代理类
 */
public class ServerProxy {

    /**
     * Suffix for application-server actions: getServerUrl turns "login" into the application
     * address followed by "login_ltServer.action".
     */
    private static final String Service_Action_Postfix = "_ltServer.action";

    /**
     * Default protocol version put into every request map; registerUser and thirdPartyLogin
     * overwrite it with "4".
     */
    private static final String versionId = "2";
    private static final String Key_VersionId = "versionId";

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ServerProxy() {
    }

    /**
     * 用户注册
     *
     * @param listener
     * @param user
     */
    public static void registerUser(final User user, final Listener<OSResponse<User>> listener,
                                    ErrorListener... errorListeners) {
        //设置使用类型：注册验证
        String useType = String.valueOf(Enums.CellphoneVerifyType.CellphoneNotExist.getCode());

        // The map already holds versionId "2" from inintParamsMap.
        Map<String, String> mapData = inintParamsMap();
        mapData.put("userName", String.valueOf(user.getUserName()));
        mapData.put("cellphone", user.getCellphone());
        mapData.put("password", user.getPassword());
        mapData.put("verifyCode", user.getVerifyCode());
        mapData.put("clientId", user.getClientId());
        mapData.put("useType", useType);
        // A null channel or theme becomes an empty string, so the posted form carries the key
        // either way.
        mapData.put("channel", user.getChannel() == null ? "" : user.getChannel());
        mapData.put("theme", user.getTheme() == null ? "" : user.getTheme());
        mapData.put("registSource", String.valueOf(user.getRegistSource()));
        // Same key as the default, so the HashMap replaces "2" with "4" for this request.
        mapData.put(Key_VersionId, "4");
        // The response is parsed as User, and the wrapping listener below runs in place of the
        // caller's.
        OSHttpUtils.getInstance().post(getServerUrl("registerUser"), User.class,
                mapData,
                new Listener<OSResponse<User>>() {

                    @Override
                    public void onResponse(OSResponse<User> response) {
                        // Only on Success is the returned user stored, which the later token-based
                        // calls rely on; the caller's listener is still invoked for every
                        // response.
                        if (response.getCode() == ResultCodes.Success) {
                            OSAuthManager.setUser( response.getObj());
                        }
                        listener.onResponse(response);
                    }
                },
                errorListeners);
    }

    /**
     * 用户登录
     *
     * @param listener
     * @param user
     */
    public static void login(final User user, final Listener<OSResponse<User>> listener,
                             ErrorListener... errorListeners) {
        // Login sends no sign; loginId, loginType, password and clientId are passed as the user
        // holds them.
        Map<String, String> data = inintParamsMap();
        data.put("loginId", user.getLoginId());
        data.put("loginType", user.getLoginType());
        data.put("password", user.getPassword());
        data.put("clientId", user.getClientId());
        OSHttpUtils.getInstance().post(getServerUrl("login"), User.class,
                data, new Listener<OSResponse<User>>() {
                    @Override
                    public void onResponse(OSResponse<User> response) {
                        if (response.getCode() == ResultCodes.Success) {
                            // Stores the logged-in user so getVerifyCodeAuthorized, modifyPassword
                            // and the other token calls can read its token.
                            OSAuthManager.setUser(response.getObj());
                        }
                        listener.onResponse(response);
                    }
                }, errorListeners);
    }

    /**
     * 第三方登录接口
     *
     * @param thirdPartyUserId
     * @param thirdPartyType
     * @param channel          渠道
     * @param theme            主题
     * @param listener
     * @param errorListeners
     */
    public static void thirdPartyLogin(final String thirdPartyUserId,
                                       final int thirdPartyType,
                                       final String channel,
                                       final String theme,
                                       final int registSource,
                                       final String clientId,
                                       final String appSource,
                                       final String accessToken,
                                       final String tokenExpiresIn,
                                       final String thirdPartyName,
                                       final Listener<OSResponse<User>> listener,
                                       ErrorListener... errorListeners) {
        // All third-party fields are put as given; only channel and theme are replaced by an empty
        // string when null.
        Map<String, String> data = inintParamsMap();
        data.put("thirdPartyUserId", thirdPartyUserId);
        data.put("thirdPartyType", String.valueOf(thirdPartyType));
        data.put("appSource", appSource);
        data.put("accessToken", accessToken);
        data.put("tokenExpiresIn", tokenExpiresIn);
        data.put("clientId", clientId);
        data.put("thirdPartyName", thirdPartyName);
        data.put("channel", channel == null ? "" : channel);
        data.put("theme", theme == null ? "" : theme);
        data.put("registSource", String.valueOf(registSource));
        // As in registerUser, this overrides the default versionId with "4".
        data.put(Key_VersionId, "4");

        OSHttpUtils.getInstance().post(getServerUrl("thirdPartyLogin"), User.class, data, new Listener<OSResponse<User>>() {
            @Override
            public void onResponse(OSResponse<User> user) {
                // Same success handling as login: store the user, then forward the response
                // whatever its code.
                if (user.getCode() == ResultCodes.Success) {
                    OSAuthManager.setUser(user.getObj());
                }
                listener.onResponse(user);
            }
        }, errorListeners);
    }

    /**
     * 获取验证码
     *
     * @param cellphone
     * @param useType
     */
    public static void getVerifyCode(String cellphone, Enums.CellphoneVerifyType useType, Listener<OSResponse<String>> listener, ErrorListener... errorListeners) {
        // The enum's numeric code is sent as text and also goes into the sign.
        String useTypeString = String.valueOf(useType.getCode());
        // Sign is the MD5 of cellphone, the literals "1" and "2", the use type code, then the
        // fixed suffix; for a code of 3 the hashed text is cellphone followed by "123" and the
        // suffix.
        String sign = MD5Util.toMd5(cellphone + "1" + "2" + useTypeString + "SIGN_SECRET_PLACEHOLDER");

        Map<String, String> data = inintParamsMap();
        data.put("cellphone", cellphone);
        data.put("useType", useTypeString);
        data.put("sign", sign);
        // Goes to the SSO server's _server.action URL with the caller's listeners passed straight
        // through, so nothing is stored on success.
        OSHttpUtils.getInstance().post(getSsoServerUrl("getVerifyCode"), String.class, data, listener, errorListeners);
    }

    /**
     * 获取验证码（已登录）
     *
     * @param cellphone
     */
    public static void getVerifyCodeAuthorized(String cellphone, Listener<OSResponse<String>> listener, ErrorListener... errorListeners) {
        // Token comes from the user stored by a successful login, registration or third-party
        // login.
        String token = OSAuthManager.getUser().getToken();
        // The token takes the place the use type code has in getVerifyCode's sign, and no useType
        // is sent.
        String sign = MD5Util.toMd5(cellphone + "1" + "2" + token + "SIGN_SECRET_PLACEHOLDER");
        Map<String, String> data = inintParamsMap();
        data.put("cellphone", cellphone);
        data.put("token", token);
        data.put("sign", sign);
        // Same action name as getVerifyCode, but on the _authServer.action URL.
        OSHttpUtils.getInstance().post(getSsoAuthServerUrl("getVerifyCode"), String.class, data, listener, errorListeners);
    }

    /**
     * 修改密码
     *
     * @param oldPassword
     * @param newPassword
     * @param listener
     */
    public static void modifyPassword(String oldPassword, String newPassword, final Listener<OSResponse<String>> listener, ErrorListener... errorListeners) {
        Map<String, String> data = inintParamsMap();
        String token = OSAuthManager.getUser().getToken();
        data.put("token", token);
        data.put("oldPassword", oldPassword);
        data.put("newPassword", newPassword);
        // Starts empty and is replaced only if hashing succeeds.
        String sign = "";
        try {
            // getMD5 takes an explicit charset and declares checked exceptions, unlike toMd5; the
            // hashed order is token, old password, new password, "1", "2", suffix.
            sign = MD5Util.getMD5(token + oldPassword + newPassword + "1" + "2" + "SIGN_SECRET_PLACEHOLDER", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // On either exception only a debug line is logged, and the request below still goes
            // out with sign as initialised.
            Log.d("ssoServerProxy:getUser", "获取签名错误");
        } catch (NoSuchAlgorithmException e) {
            Log.d("ssoServerProxy:getUser", "获取签名错误");
        }
        data.put("sign", sign);
        OSHttpUtils.getInstance().post(getSsoAuthServerUrl("modifyPassword"), String.class, data, listener, errorListeners);
    }

    /**
     * 设置密码
     *
     * @param password 新密码
     * @param listener
     */
    public static void setPassword(String password, final Listener<OSResponse<String>> listener, ErrorListener... errorListeners) {
        Map<String, String> data = inintParamsMap();
        String token = OSAuthManager.getUser().getToken();
        data.put("token", token);
        data.put("password", password);
        String sign = "";
        try {
            // Hashed order: token, password, "1", "2", suffix.
            sign = MD5Util.getMD5(token + password + "1" + "2" + "SIGN_SECRET_PLACEHOLDER", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d("ssoServerProxy:getUser", "获取签名错误");
        } catch (NoSuchAlgorithmException e) {
            Log.d("ssoServerProxy:getUser", "获取签名错误");
        }
        data.put("sign", sign);
        // Posted to the authenticated SSO URL; the listener receives the OSResponse unchanged.
        OSHttpUtils.getInstance().post(getSsoAuthServerUrl("setPassword"), String.class, data, listener, errorListeners);
    }

    /**
     * 设置性别
     *
     * @param gender 性别
     */
    public static void setGender(Enums.Gender gender, Listener<OSResponse<String>> listener, ErrorListener... errorListeners) {
        Map<String, String> data = inintParamsMap();
        String token = OSAuthManager.getUser().getToken();
        data.put("token", token);
        data.put("gender", String.valueOf(gender.getCode()));
        String sign = "";
        try {
            // The gender code is hashed as its decimal text, matching the value put in the map.
            sign = MD5Util.getMD5(token + String.valueOf(gender.getCode()) + "1" + "2" + "SIGN_SECRET_PLACEHOLDER", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d("ssoServerProxy:getUser", "获取签名错误");
        } catch (NoSuchAlgorithmException e) {
            Log.d("ssoServerProxy:getUser", "获取签名错误");
        }
        data.put("sign", sign);
        OSHttpUtils.getInstance().post(getSsoAuthServerUrl("setGender"), String.class, data, listener, errorListeners);
    }

    /**
     * 设置头像路径
     *
     * @param imageString 头像路径
     */
    public static void setImage(final String imageString, final Listener<String> listener, ErrorListener... errorListeners) {
        Map<String, String> data = inintParamsMap();
        String token = OSAuthManager.getUser().getToken();
        data.put("token", token);
        data.put("imageString", imageString);
        // clientType is fixed at "1" here and in bindThirdParty.
        data.put("clientType", "1");
        // toMd5 takes no charset and throws no checked exception, so no try block is needed.
        String sign = MD5Util.toMd5(token + imageString + "1" + "2" + "SIGN_SECRET_PLACEHOLDER");
        data.put("sign", sign);
        // postReturnString hands the raw response body to a Listener<String> instead of an
        // OSResponse.
        OSHttpUtils.getInstance().postReturnString(getSsoAuthServerUrl("setImage"), data, listener, errorListeners);
    }

    /**
     * 绑定手机
     *
     * @param cellphone
     * @param verifyCode
     * @param listener
     */
    public static void bindCellphone(String cellphone, String verifyCode,
                                     final Listener<OSResponse<String>> listener,
                                     ErrorListener... errorListeners) {
        String token = OSAuthManager.getUser().getToken();

        Map<String, String> data = inintParamsMap();
        data.put("token", token);
        data.put("cellphone", cellphone);
        data.put("verifyCode", verifyCode);
        // The int 1 is joined as text because the left side is already a String: cellphone "138",
        // token "t" and code "99" hash "138t1299" plus the suffix.
        data.put("sign", MD5Util.toMd5(cellphone + token + 1 + "2" + verifyCode + "SIGN_SECRET_PLACEHOLDER"));

        OSHttpUtils.getInstance().post(getSsoAuthServerUrl("bindCellphone"), String.class, data, listener, errorListeners);
    }

    /**
     * 修改昵称
     *
     * @param nickname
     * @param listener
     */
    public static void setNickName(String nickname, Listener<OSResponse<String>> listener, ErrorListener... errorListeners) {
        // Same pattern as setPassword: token and nickname are sent, and both are hashed into the
        // sign.
        Map<String, String> data = inintParamsMap();
        String token = OSAuthManager.getUser().getToken();
        data.put("token", token);
        data.put("nickName", nickname);
        String sign = "";
        try {
            // Hashed order: token, nickname, "1", "2", suffix.
            sign = MD5Util.getMD5(token + nickname + "1" + "2" + "SIGN_SECRET_PLACEHOLDER", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.d("ssoServerProxy:getUser", "获取签名错误");
        } catch (NoSuchAlgorithmException e) {
            Log.d("ssoServerProxy:getUser", "获取签名错误");
        }
        data.put("sign", sign);
        OSHttpUtils.getInstance().post(getSsoAuthServerUrl("setNickName"), String.class, data, listener, errorListeners);
    }

    /**
     * 绑定第三方登录
     *
     * @param thirdPartyUserId
     * @param thirdPartyType
     * @param listener
     */
    public static void bindThirdParty(String thirdPartyUserId, int thirdPartyType, String appSource, String accessToken, String tokenExpiresIn, final Listener<OSResponse<String>> listener, ErrorListener... errorListeners) {

        Map<String, String> data = inintParamsMap();
        data.put("token", OSAuthManager.getUser().getToken());
        data.put("thirdPartyUserId", thirdPartyUserId);
        data.put("thirdPartyType", String.valueOf(thirdPartyType));
        data.put("appSource", appSource);
        data.put("accessToken", accessToken);
        data.put("clientType", "1");
        data.put("tokenExpiresIn", tokenExpiresIn);
        // Reads clientType and token back from the map, so the sign matches what is posted;
        // thirdPartyType joins as decimal text, e.g. user id "u" and type 2 begin "u212".
        data.put("sign", MD5Util.toMd5(thirdPartyUserId + thirdPartyType + data.get("clientType") + "2" + appSource + accessToken + tokenExpiresIn + data.get("token") + "SIGN_SECRET_PLACEHOLDER"));
        OSHttpUtils.getInstance().post(getSsoAuthServerUrl("bindThirdParty"), String.class, data, listener, errorListeners);
    }

    /**
     * A fresh map per request, seeded with versionId, so requests never share parameters.
     */
    private static Map<String, String> inintParamsMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put(Key_VersionId, versionId);
        return map;
    }

    /**
     * Address, action name and suffix are joined with no separator added, so any needed slash must
     * come from the address.
     */
    private static String getServerUrl(String method) {
        return AuthenticationEntry.getApplicationServerAddress() + method + Service_Action_Postfix;
    }

    /**
     * SSO actions sent without a token use the _server.action suffix.
     */
    private static String getSsoServerUrl(String method) {
        return AuthenticationEntry.getSsoServerAddress() + method + "_server.action";
    }

    /**
     * Token-carrying SSO actions use the _authServer.action suffix on the same SSO address.
     */
    private static String getSsoAuthServerUrl(String method) {
        return AuthenticationEntry.getSsoServerAddress() + method + "_authServer.action";
    }

}
