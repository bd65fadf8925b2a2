/*
 * Provides static accuracy and pass-rate formulas that each return a percentage. Every formula
 * takes a list of maps with "sj" (measured) and "yc" (forecast), except calculateC3, which takes
 * the two values directly. Capacity is given either as an argument or per point under "cap" or
 * "openCapacity". Every formula except calculateC9 passes its result through filterResult, which
 * clamps it into 0 to 100. Intermediate steps mix BigDecimal with double square roots at fixed
 * scales with half-up rounding, so the output depends on the order of the rounding steps.
 */
package com.evravex.ipfcst.calculate.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static com.evravex.ipfcst.calculate.service.IAccuracyPassRateCalculate.HUNDRED;
import static com.evravex.ipfcst.calculate.service.IAccuracyPassRateCalculate.ONE;
import static com.evravex.ipfcst.calculate.service.IAccuracyPassRateCalculate.ZERO;
import static java.math.BigDecimal.ROUND_HALF_UP;

/**
 * 相关指标计算方法
 */
public class CalculateMethod {

    /**
     * C1	均方根误差准确率
     * 1 - 开根[∑(实际值-预测值)^2] / (容量 * 开根(总点数))
     *
     * @param data
     * @param cap
     * @return
     * @throws Exception
     */
    public static BigDecimal calculateC1(List<Map<String, BigDecimal>> data, BigDecimal cap) throws Exception {
        String dataSize = String.valueOf(data.size());
        BigDecimal size = new BigDecimal(dataSize);
        //p2 = 容量 * 开根号(总点数)
        double sqrtN = Math.sqrt(size.doubleValue());
        // new BigDecimal(double) carries the full binary expansion of the double; setScale trims
        // it to 8 places.
        BigDecimal sqrtBig = new BigDecimal(sqrtN).setScale(8, BigDecimal.ROUND_HALF_UP);
        BigDecimal p2 = cap.multiply(sqrtBig).setScale(8, BigDecimal.ROUND_HALF_UP);
        BigDecimal differenceSum = ZERO;
        for (Map<String, BigDecimal> map : data) {
            BigDecimal sj = map.get("sj");
            BigDecimal yc = map.get("yc");
            BigDecimal difference = sj.subtract(yc);
            BigDecimal differenceValue = difference.multiply(difference);
            differenceSum = differenceSum.add(differenceValue);
        }
        double sqrt = Math.sqrt(differenceSum.doubleValue());
        BigDecimal p1 = new BigDecimal(sqrt).setScale(8, BigDecimal.ROUND_HALF_UP);
        BigDecimal p = p1.divide(p2, 4, ROUND_HALF_UP);
        BigDecimal result = ONE.subtract(p).multiply(HUNDRED).setScale(2, ROUND_HALF_UP);
        result = filterResult(result);
        return result;
    }

    /**
     * C2	平均绝对误差准确率
     * 1 - ∑|实际值-预测值| / (容量 * 总点数)
     *
     * @param data
     * @param cap
     * @return
     * @throws Exception
     */
    public static BigDecimal calculateC2(List<Map<String, BigDecimal>> data, BigDecimal cap) throws Exception {
        BigDecimal p1 = ZERO;
        String dataSize = String.valueOf(data.size());
        BigDecimal size = new BigDecimal(dataSize);
        // For example, absolute errors of 10 and 0 with cap 100 give p = 10 / 200 = 0.05, so the
        // result is 95.00. An empty list or a zero cap makes p2 zero and the divide throws.
        BigDecimal p2 = cap.multiply(size);
        for (Map<String, BigDecimal> map : data) {
            BigDecimal sj = map.get("sj");
            BigDecimal yc = map.get("yc");
            BigDecimal difference = sj.subtract(yc).abs();
            p1 = p1.add(difference);
        }
        BigDecimal p = p1.divide(p2, 4, ROUND_HALF_UP);
        BigDecimal result = ONE.subtract(p).multiply(HUNDRED).setScale(2, ROUND_HALF_UP);
        result = filterResult(result);
        return result;
    }

    /**
     * C3	相对误差准确率
     * 100 - |(实际值-预测值)/预测值| * 100
     *
     * @param yc
     * @param sj
     * @return
     * @throws Exception
     */
    public static BigDecimal calculateC3(BigDecimal yc, BigDecimal sj) throws Exception {
        // The error is taken relative to the forecast. For example, yc 40 and sj 50 give 10 / 40 =
        // 0.25, so the result is 75.00. yc equal to zero throws; errors above 100% clamp to 0.
        BigDecimal difference = sj.subtract(yc);
        BigDecimal errorValue = difference.divide(yc, 8, ROUND_HALF_UP).abs().multiply(HUNDRED);
        BigDecimal result = HUNDRED.subtract(errorValue).setScale(2, ROUND_HALF_UP);
        result = filterResult(result);
        return result;
    }

    /**
     * C4	1 - 2 * ∑[|实际值/(实际值+预测值) - 0.5| * |实际值-预测值| / ∑|实际值-预测值|]
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static BigDecimal calculateC4(List<Map<String, BigDecimal>> data) throws Exception {
        // The first pass totals the absolute errors; the second pass weights each point's
        // deviation from an even split by its share of that total. If every error is zero the
        // total is zero and the divide at b2 throws, and it also throws whenever sj + yc is zero.
        BigDecimal sum = ZERO;
        BigDecimal differenceSum = ZERO;
        BigDecimal doubleValue = new BigDecimal("2");
        for (Map<String, BigDecimal> map : data) {
            BigDecimal sj = map.get("sj");
            BigDecimal yc = map.get("yc");
            BigDecimal errorValue = sj.subtract(yc).abs();
            differenceSum = differenceSum.add(errorValue);
        }

        for (Map<String, BigDecimal> map : data) {
            BigDecimal sj = map.get("sj");
            BigDecimal yc = map.get("yc");
            BigDecimal half = new BigDecimal("0.5");
            BigDecimal b1 = sj.subtract(yc).abs();
            BigDecimal b2 = b1.divide(differenceSum, 8, BigDecimal.ROUND_HALF_UP);
            BigDecimal b3 = sj.add(yc);
            BigDecimal b4 = sj.divide(b3, 8, BigDecimal.ROUND_HALF_UP);
            BigDecimal b5 = b4.subtract(half).abs();
            BigDecimal b6 = b5.multiply(b2).setScale(8, BigDecimal.ROUND_HALF_UP);
            sum = sum.add(b6).setScale(8, ROUND_HALF_UP);
        }
        // For example, a single point with sj 60 and yc 40 has weight 1, ratio 0.6 and deviation
        // 0.1, so 2 × 0.1 = 0.2 and the result is 80.00.
        BigDecimal differenceValue = sum.multiply(doubleValue).setScale(4, ROUND_HALF_UP);
        BigDecimal result = ONE.subtract(differenceValue).multiply(HUNDRED).setScale(2, ROUND_HALF_UP);
        result = filterResult(result);
        return result;
    }

    /**
     * C5 按各点容量归一化的均方根误差准确率
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static BigDecimal calculateC5(List<Map<String, BigDecimal>> data) throws Exception {
        String size = String.valueOf(data.size());
        BigDecimal n = new BigDecimal(size);
        BigDecimal b1 = ONE.divide(n, 8, BigDecimal.ROUND_HALF_UP);
        BigDecimal b2 = ZERO;
        // Each map must carry its own "cap". For example, one point with sj 90, yc 80 and cap 100
        // gives 0.1² = 0.01, whose root is 0.1, so the result is 90.00.
        for (Map<String, BigDecimal> map : data) {
            BigDecimal sj = map.get("sj");
            BigDecimal yc = map.get("yc");
            BigDecimal cap = map.get("cap");
            BigDecimal difference = sj.subtract(yc);
            BigDecimal p1 = difference.divide(cap, 8, ROUND_HALF_UP);
            BigDecimal p = p1.multiply(p1).setScale(8, ROUND_HALF_UP);
            b2 = b2.add(p);
        }
        BigDecimal value = b1.multiply(b2).setScale(8, BigDecimal.ROUND_HALF_UP);
        double sqrt = Math.sqrt(value.doubleValue());
        BigDecimal sqrtBig = new BigDecimal(sqrt).setScale(8, BigDecimal.ROUND_HALF_UP);
        BigDecimal result = ONE.subtract(sqrtBig).multiply(HUNDRED).setScale(2, ROUND_HALF_UP);
        result = filterResult(result);
        return result;

    }

    /**
     * C6	按实际值归一化的均方根误差准确率
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static BigDecimal calculateC6(List<Map<String, BigDecimal>> data) throws Exception {
        String size = String.valueOf(data.size());
        BigDecimal n = new BigDecimal(size);
        BigDecimal b1 = ONE.divide(n, 8, BigDecimal.ROUND_HALF_UP);
        BigDecimal b2 = ZERO;
        for (Map<String, BigDecimal> map : data) {
            BigDecimal sj = map.get("sj");
            BigDecimal yc = map.get("yc");
            BigDecimal difference = sj.subtract(yc);
            // Each error is divided by the measured value, so sj equal to zero throws.
            BigDecimal p1 = difference.divide(sj, 8, ROUND_HALF_UP);
            BigDecimal p = p1.multiply(p1).setScale(8, ROUND_HALF_UP);
            b2 = b2.add(p);
        }
        BigDecimal value = b1.multiply(b2).setScale(8, BigDecimal.ROUND_HALF_UP);
        double sqrt = Math.sqrt(value.doubleValue());
        BigDecimal sqrtBig = new BigDecimal(sqrt).setScale(4, BigDecimal.ROUND_HALF_UP);
        // No setScale(2) follows here, so the result keeps the 4-place scale of sqrtBig, for
        // example 90.0000.
        BigDecimal result = ONE.subtract(sqrtBig).multiply(HUNDRED);
        result = filterResult(result);
        return result;
    }

    /**
     * C7	以误差占比为权重的均方根误差准确率
     * 1 - 开根[∑((实际值-预测值)^2 * |实际值-预测值| / ∑|实际值-预测值|)] / 容量
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static BigDecimal calculateC7(List<Map<String, BigDecimal>> data, BigDecimal cap) throws Exception {
        // b3 is the total absolute error. Each squared error below is weighted by its share of b3.
        BigDecimal b3 = ZERO;
        for (Map<String, BigDecimal> map : data) {
            BigDecimal sj = map.get("sj");
            BigDecimal yc = map.get("yc");
            b3 = sj.subtract(yc).abs().add(b3);
        }
        if (b3.floatValue() == ZERO.floatValue()) {
            // When all errors are zero, including for an empty list, the method returns exactly
            // 100 with scale 0.
            return HUNDRED;
        }
        BigDecimal sum = ZERO;
        for (Map<String, BigDecimal> map : data) {
            BigDecimal sj = map.get("sj");
            BigDecimal yc = map.get("yc");
            BigDecimal b2 = sj.subtract(yc);
            BigDecimal b1 = b2.abs().divide(b3, 8, ROUND_HALF_UP);
            BigDecimal b = b2.multiply(b2).multiply(b1).setScale(8, BigDecimal.ROUND_HALF_UP);
            sum = sum.add(b);
        }
        double sqrt = Math.sqrt(sum.doubleValue());
        BigDecimal sqrtBig = new BigDecimal(sqrt).setScale(8, BigDecimal.ROUND_HALF_UP);
        // For example, errors 10 and 30 with cap 100 give weights 0.25 and 0.75, sum 25 + 675 =
        // 700 and root 26.4575. Then p = 0.2646 and the result is 73.5400, because no 2-place
        // rounding follows, and the caller appends % to that text.
        BigDecimal p = sqrtBig.divide(cap, 4, ROUND_HALF_UP);
        BigDecimal result = ONE.subtract(p).multiply(HUNDRED);
        result = filterResult(result);
        return result;
    }

    /**
     * C8	平均相对误差准确率，单点相对误差以预测值为基准，超过1按1计
     *
     * @param data
     * @return
     * @throws Exception
     */
    public static BigDecimal calculateC8(List<Map<String, BigDecimal>> data) throws Exception {
        String size = String.valueOf(data.size());
        BigDecimal n = new BigDecimal(size);
        BigDecimal eSum = ZERO;
        for (Map<String, BigDecimal> map : data) {
            BigDecimal sj = map.get("sj");
            BigDecimal yc = map.get("yc");
            //相对误差
            BigDecimal errorValue = yc.subtract(sj).divide(yc, 8, ROUND_HALF_UP).abs();
            // Errors of 100% or more count as exactly 1. For example, yc 40 with sj 50 adds 0.25,
            // and yc 10 with sj 30 adds 1 rather than 2, so the mean is 0.625 and the result is
            // 37.50.
            if (errorValue.floatValue() >= ONE.floatValue()) {
                eSum = eSum.add(ONE);
            } else {
                eSum = eSum.add(errorValue);
            }
        }
        BigDecimal error = eSum.divide(n, 8, ROUND_HALF_UP);
        BigDecimal result = ONE.subtract(error).multiply(HUNDRED).setScale(2, ROUND_HALF_UP);
        result = filterResult(result);
        return result;
    }


    /**
     * C9	 准确率  1-开根[(累加(实际值-预测值)/装机容量)的平方]/总点数
     *
     * @param rootMeanSquareData
     * @return
     * @throws Exception
     */
    public static BigDecimal calculateC9(List<Map<String, BigDecimal>> rootMeanSquareData) throws Exception {
        BigDecimal result = ZERO;
        BigDecimal sumValue = ZERO;
        BigDecimal calculationValue = ZERO;
        BigDecimal squareValue = ZERO;
        BigDecimal sj = ZERO;
        BigDecimal yc = ZERO;
        BigDecimal openCapacity = ZERO;
        //1-开根[(累加((实际值-预测值)/装机容量)的平方]/总点数
        for (Map<String, BigDecimal> map : rootMeanSquareData) {
            sj = map.get("sj");
            yc = map.get("yc");
            // Each map must carry "openCapacity" instead of "cap".
            openCapacity = map.get("openCapacity");
            //计算过程值
            calculationValue = sj.subtract(yc).divide(openCapacity, 8, ROUND_HALF_UP);
            //求该值的平方
            squareValue = calculationValue.multiply(calculationValue);
            sumValue = sumValue.add(squareValue);
        }
        //将累加值除以总点数
        sumValue = sumValue.divide(BigDecimal.valueOf(rootMeanSquareData.size()), 8, ROUND_HALF_UP);
        result = new BigDecimal(Math.sqrt(sumValue.doubleValue()));
        //准确率
        result = ONE.subtract(result).multiply(HUNDRED);
        result = result.setScale(2, ROUND_HALF_UP);
        return result;
    }

    /**
     * The bounds are compared as floats. An out-of-range value becomes the shared constant itself,
     * whose scale is 0, so a clamped result prints as "0" or "100".
     */
    private static BigDecimal filterResult(BigDecimal result) {
        if (result.floatValue() < ZERO.floatValue()) {
            result = ZERO;
        }
        if (result.floatValue() > HUNDRED.floatValue()) {
            result = HUNDRED;
        }
        return result;
    }


    /**
     * B1	合格率：单点准确率不低于比较值的点数占总点数的百分比
     */

    public static BigDecimal calculateB1(List<Map<String, BigDecimal>> data, BigDecimal compare) {
        int size = data.size();
        BigDecimal n = new BigDecimal(String.valueOf(size));
        BigDecimal b2 = ZERO;
        for (Map<String, BigDecimal> map : data) {
            BigDecimal sj = map.get("sj");
            BigDecimal yc = map.get("yc");
            BigDecimal cap = map.get("cap");
            //(实测值-预测值)/装机容量
            BigDecimal difference = sj.subtract(yc);
            // Each map must carry "cap". The per-point accuracy (1 - |sj - yc| / cap) × 100 is
            // compared against compare.
            BigDecimal p1 = difference.divide(cap, 8, ROUND_HALF_UP).abs();
            //准确率=1-（A1）*100%
            BigDecimal p = ONE.subtract(p1).multiply(HUNDRED);
            if (p.floatValue() >= compare.floatValue()) {
                b2 = b2.add(ONE);
            }
        }
        // For example, if 3 of 4 points reach the threshold, 3 / 4 = 0.75, so the pass rate is
        // 75.00. An empty list divides by zero and throws.
        BigDecimal result = b2.divide(n, 4, ROUND_HALF_UP).multiply(HUNDRED).setScale(2, ROUND_HALF_UP);
        result = filterResult(result);
        return result;
    }

}
