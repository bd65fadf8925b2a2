package com.evravex.ipfcst.common.data.entity;

/**
 * 风机型号-不变部分
 */
public class FanModel {

}
