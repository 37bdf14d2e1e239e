/*
 * Holds one server reply in a generic shape: a result code, a message, and a payload of type T
 * carried either as a single object or as a list.
 */
package com.os.soft.http.bean;

import com.os.soft.http.context.Enums;

import java.util.List;

/**
 * Server reply: code, message, and the payload as one object or a list.
 */
public class OSResponse<T> {
    /**
     * Starts as Enums.ResultCodes.Default, so a reply whose code is never set reports that value
     * instead of null.
     */
    private Enums.ResultCodes code = Enums.ResultCodes.Default;
    private String message;
    private T obj;
    private List<T> list;

    public Enums.ResultCodes getCode() {
        return code;
    }

    public void setCode(Enums.ResultCodes code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
