/*
 * Builds uniform response envelopes. Every public factory goes through of, which fills code,
 * message and data on a new instance. Success uses code 1, fail uses code 0, and error uses code
 * -1.
 */
package com.evravex.ipfcst.common.core.web.vo;

import lombok.Data;

/**
 * 接口统一返回体：code 为 1 成功，0 失败，-1 异常
 */
@Data
public class ResponseVO<T> {

    public static final int SUCCESS = 1;
    public static final int FAIL = 0;
    public static final int ERROR = -1;

    private int code;
    private String message;
    private T data;

    private static <T> ResponseVO<T> of(int code, String message, T data) {
        ResponseVO<T> vo = new ResponseVO<>();
        vo.setCode(code);
        vo.setMessage(message);
        vo.setData(data);
        return vo;
    }

    public static <T> ResponseVO<T> success() {
        return of(SUCCESS, "成功", null);
    }

    public static <T> ResponseVO<T> success(T data) {
        return of(SUCCESS, "成功", data);
    }

    public static <T> ResponseVO<T> fail() {
        return of(FAIL, "失败", null);
    }

    public static <T> ResponseVO<T> fail(String message) {
        return of(FAIL, message, null);
    }

    /**
     * The message comes from e.getMessage(), which can be null. Unlike error, a null e throws
     * NullPointerException here.
     */
    public static <T> ResponseVO<T> fail(Throwable e) {
        return of(FAIL, e.getMessage(), null);
    }

    /**
     * For a String argument, the compiler picks the more specific fail(String) overload, so this
     * overload receives non-String payloads.
     */
    public static <T> ResponseVO<T> fail(T data) {
        return of(FAIL, "失败", data);
    }

    public static <T> ResponseVO<T> fail(T data, String message) {
        return of(FAIL, message, data);
    }

    public static <T> ResponseVO<T> error(Throwable e) {
        // toString gives the exception class name plus its message, and a null throwable gets the
        // fixed text instead.
        return of(ERROR, e == null ? "异常" : e.toString(), null);
    }
}
