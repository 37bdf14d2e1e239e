/*
 * Maps the integer result codes in server responses to named constants and back. Constants are not
 * declared in numeric order, so parseCode finds a match by scanning rather than by position.
 * FastJsonRequest uses it when it reads a response.
 */
package com.os.soft.http.context;

public class Enums {
    public enum ResultCodes {
        Default(-1),
        Success(0),
        ParameError(1001),
        ServerException(1002),
        HasData(1003),
        Relogin(2001),
        PasswordError(2002),
        UserNameError(2003),
        UserExist(2005),
        ResgistError(2006),
        NoRegist(2007),
        ThirdPartyUserExist(2008),
        NormalError(2009),
        NewConfirmedPasswordNotConsist(2010),
        PasswordFormatError(2011),
        EmailFormatError(2012),
        IllegalOperation(2013),
        NoBindEmail(2014),
        NoPassword(2015),
        CellPhoneExist(2018),
        SMSCodeInvalid(2019),
        SignError(2020),
        CellphoneNoVerify(2021),
        FormatError(2022),
        SendSmsError(2023),
        SMSCodeError(2024),
        PasswordEmpty(2025),
        LuckyPlanRealnameExist(2016),
        FavoritePlanRealnameExist(2017),
        NicknameExist(2026);

        /**
         * Set once per constant and never changed. There are gaps, for example no constant has
         * 2004, so such a code parses to Default.
         */
        private int code;
        private ResultCodes(int code) {
            this.code = code;
        }
        public int getCode() {
            return code;
        }

        /**
         * Unknown codes map to Default, not Success, so an unrecognised server code does not
         * read as success.
         */
        public static ResultCodes parseCode(int code) {
            // This linear scan is unambiguous because no two constants share a code.
            for (ResultCodes resultCode : ResultCodes.values()) {
                if (code == resultCode.getCode()) {
                    return resultCode;
                }
            }
            return Default;
        }
    }
}
