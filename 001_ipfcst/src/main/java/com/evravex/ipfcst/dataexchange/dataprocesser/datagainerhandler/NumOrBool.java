/*
 * Whether a forwarded point's value is read as a number or a boolean.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler;

/**
 * 转发通道确定取得的数据类型
 */
public enum NumOrBool {
    NUM,BOOL
}
