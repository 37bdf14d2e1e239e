/*
 * Enumerations for login type, third-party account type, gender and cellphone verification. Each
 * pairs every constant with an integer code and offers a parseCode reverse lookup. Every parseCode
 * scans all constants and, for an unknown code, returns a fixed default rather than failing, so
 * invalid input silently becomes a valid constant.
 */
package com.os.soft.osauth.context;

public class Enums {
    public enum LoginType {
        NickName(0),
        Cellphone(1),
        Email(2);

        private int code;
        LoginType(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }

        /**
         * Unknown codes fall back to NickName. For example, 7 gives NickName.
         */
        public static LoginType parseCode(int code) {
            for (LoginType loginType : LoginType.values()) {
                if (code == loginType.getCode()) {
                    return loginType;
                }
            }
            return NickName;
        }

        /**
         * Switches on the numeric code, so it depends on the codes staying 0, 1 and 2. Any other
         * code would give "nickname".
         */
        public String getWhereFilter() {
            switch (code) {
                case 0:
                    return "nickname";
                case 1:
                    return "cellphone";
                case 2:
                    return "email";
            }
            return "nickname";
        }
    }

    public enum ThirdPartyTypes {
        //第三方类型：0=没有，1=新浪微博，2=QQ，3=微信
        NONE(0),
        SineWeiBo(1),
        QQ(2),
        WeiXin(3);

        private int code;
        ThirdPartyTypes(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }

        /**
         * Unknown codes map to NONE, the value for no third-party account.
         */
        public static ThirdPartyTypes parseCode(int code) {
            for (ThirdPartyTypes thirdPartyType : ThirdPartyTypes.values()) {
                if (code == thirdPartyType.getCode()) {
                    return thirdPartyType;
                }
            }
            return NONE;
        }
    }

    /**
     * Each constant carries a display string and a numeric code. Lookups by either one default to
     * Female when nothing matches.
     */
    public enum Gender {
        Female("女", 0),
        Male("男", 1);

        private int code;
        private String value;

        Gender(String value, int code) {
            this.code = code;
            this.value = value;
        }

        public int getCode() {
            return code;
        }

        public String getValue() {
            return value;
        }

        public static Gender parseCode(int code) {
            for (Gender gender : Gender.values()) {
                if (code == gender.getCode()) {
                    return gender;
                }
            }
            return Female;
        }

        public static Gender parseString(String value) {
            for (Gender gender : Gender.values()) {
                // equals is called on the constant's own value, so a null argument is harmless and
                // falls through to Female.
                if (gender.getValue().equals(value)) {
                    return gender;
                }
            }
            return Female;
        }
    }

    public enum CellphoneVerifyType {
        //手机号存在类型: 1=手机号不存在 2=手机号已存在 3=普通的验证
        CellphoneNotExist(1),
        CellphoneExist(2),
        Normal(3);

        private int code;
        CellphoneVerifyType(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }

        /**
         * Unknown codes map to Normal, the ordinary verification case.
         */
        public static CellphoneVerifyType parseCode(int code) {
            for (CellphoneVerifyType type : CellphoneVerifyType.values()) {
                if (code == type.getCode()) {
                    return type;
                }
            }
            return Normal;
        }
    }
}
