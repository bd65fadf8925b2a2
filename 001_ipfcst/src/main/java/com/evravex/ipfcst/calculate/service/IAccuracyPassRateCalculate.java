/*
 * Defines the contract for accuracy and pass-rate generators, together with the shared BigDecimal
 * constants and static helpers that implementations and CalculateMethod use directly. The helpers
 * scale a capacity by a ratio, drop measured points with a negative able value, and compute a
 * query window aligned to 15-minute steps. There are two window variants: one starts at today's
 * midnight, the other starts at 00:15 and rolls back to the previous day during the first quarter
 * hour.
 */
package com.evravex.ipfcst.calculate.service;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 准确率接口
 */
public interface IAccuracyPassRateCalculate {

    /**
     * These constants have scale 0, and every implementing class sees them unqualified through the
     * interface.
     */
    BigDecimal ZERO = new BigDecimal("0");
    BigDecimal ONE = new BigDecimal("1");
    BigDecimal HUNDRED = new BigDecimal("100");

    /**
     * 生成准确率合格率
     */
    void generateData(ElectricField electricField);

    /**
     * 比例数据比较
     *
     * @param radio 比例
     * @param cap   总数据
     * @param dr    精度
     * @return 结果
     */
    static BigDecimal compareRadio(BigDecimal radio, BigDecimal cap, int dr) {
        // For example, radio 0.2, cap 50 and dr 2 give 10.00.
        return cap.multiply(radio).setScale(dr, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * 过滤数据
     *
     * @param datas 数据
     * @return 结果
     */
    static List<PowerStationStatusData> filterData(List<PowerStationStatusData> datas) {
        List<PowerStationStatusData> result = new ArrayList<>();
        // A null or empty input yields an empty list, never null. Points with a zero able value
        // are kept.
        if (datas != null && datas.size() > 0) {
            float zero = ZERO.floatValue();
            for (PowerStationStatusData p : datas) {
                float ableValue = p.getAbleValue().floatValue();
                if (ableValue >= zero) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    /**
     * 获取查询时间段：当天0点至当前时间向下取整的15分钟时刻
     *
     * @return 结果
     */
    static long[] getQueryTimeSh() {
        long[] result = new long[2];
        // The start is the beginning of the current day as computed by hutool's
        // DateUtil.beginOfDay.
        long startTime = DateUtil.beginOfDay(DateTime.now()).getTime();
        //查询当前时间
        long nowTime = DateTime.now().getTime();
        //15分钟
        long moment15 = 15 * 60 * 1000L;
        BigDecimal nowTimeBig = new BigDecimal(String.valueOf(nowTime));
        BigDecimal moment15Big = new BigDecimal(String.valueOf(moment15));
        //当前时间向下取整到15分钟
        BigDecimal queryTimeBig = nowTimeBig.divideAndRemainder(moment15Big)[0].multiply(moment15Big);
        long endTime = queryTimeBig.longValue();
        result[0] = startTime;
        result[1] = endTime;
        return result;
    }

    /**
     * 获取查询时间段：当天第一个15分钟时刻至当前时间向下取整的15分钟时刻，整点零时取前一天
     *
     * @return 结果
     */
    static long[] getQueryTime() {
        long[] result = new long[2];
        //查询当前时间
        long nowTime = DateTime.now().getTime();
        //查询当天0时间
        long toDayZero = DateUtil.beginOfDay(DateTime.now()).getTime();
        //15分钟
        long moment15 = 15 * 60 * 1000L;
        //开始时间
        long startTime = toDayZero + moment15;
        BigDecimal nowTimeBig = new BigDecimal(String.valueOf(nowTime));
        BigDecimal moment15Big = new BigDecimal(String.valueOf(moment15));
        //当前时间向下取整到15分钟
        BigDecimal queryTimeBig = nowTimeBig.divideAndRemainder(moment15Big)[0].multiply(moment15Big);
        long endTime = queryTimeBig.longValue();
        // Between 00:00 and 00:15 the floored time equals today's midnight, so the window becomes
        // yesterday 00:15 to today 00:00. For example, a call at 10:07 gives today 00:15 to 10:00,
        // while a call at 00:07 gives yesterday 00:15 to today 00:00.
        if (queryTimeBig.longValue() == toDayZero) {
            startTime = DateUtil.offsetDay(DateUtil.beginOfDay(DateTime.now()), -1).getTime() + moment15;
            endTime = toDayZero;
        }
        result[0] = startTime;
        result[1] = endTime;
        return result;
    }

}
