package com.evravex.ipfcst.common.core.util;

import lombok.Data;

/**
 * 简单返回体：code 0 成功，1 失败
 */
@Data
public class R<T> {

    private int code;
    private String msg;
    private T data;

    private static <T> R<T> of(int code, String msg, T data) {
        R<T> r = new R<>();
        r.setCode(code);
        r.setMsg(msg);
        r.setData(data);
        return r;
    }

    public static <T> R<T> ok() {
        return of(0, "success", null);
    }

    public static <T> R<T> ok(T data) {
        return of(0, "success", data);
    }

    public static <T> R<T> failed(String msg) {
        return of(1, msg, null);
    }
}
