/*
 * Audits each new reading of a gather data point against that point's limits and its
 * CheckDataRecode history. The reading is classified by the first failing rule, checked in order:
 * over max, under min, unchanged too long, jump too large. A passing reading becomes the reported
 * value. A failing one is replaced by a value stepped from the previous reported value, and both
 * numbers are saved as a FakeDataRecord. All members are static and share one Random.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.entity.FakeDataRecord;
import com.evravex.ipfcst.common.data.entity.FakeDataRecord.IrrationalDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.service.FakeDataRecordService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

import lombok.NonNull;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataAuditor {

    private static final Logger log = LoggerFactory.getLogger(DataAuditor.class);
    private static final Random random = new Random();

    /**
     * @param protocolGatherDataPoint 非空
     * @param checkDataRecode 非空
     * @param value 非空
     * @return 审核后的值
     */
    public static BigDecimal auditData(ProtocolGatherDataPoint protocolGatherDataPoint, CheckDataRecode checkDataRecode,@NonNull BigDecimal value) {
        // Every step sits inside the try. On an exception the stack trace is printed and whatever
        // value holds then is returned, which is the raw reading if replacement had not run yet.
        try {
//            初始化
            checkDataRecode.initValue(value,protocolGatherDataPoint.getMaxValue(),protocolGatherDataPoint.getMinValue());
            IrrationalDataType audit = isRational(protocolGatherDataPoint,checkDataRecode, value);
            if(audit == IrrationalDataType.Rational){
                checkDataRecode.setTime(DateTime.now());
                checkDataRecode.setOriginalVal(value);
                checkDataRecode.setUsedVal(value);
            }else{
               FakeDataRecord fakeDataRecord = new FakeDataRecord(); 
               fakeDataRecord.setEquipmentAttribute(protocolGatherDataPoint.getEquipmentAttribute());
               fakeDataRecord.setEquipmentNo(protocolGatherDataPoint.getEquipmentId());
               fakeDataRecord.setIrrationalDataType(audit);
               // Only seconds are zeroed; withSecondOfMinute keeps the milliseconds.
               fakeDataRecord.setTime(DateTime.now().withSecondOfMinute(0).toDate());
               // The original is captured before the next line reassigns value to the replacement.
               fakeDataRecord.setOriginalValue(value.setScale(2,RoundingMode.HALF_UP));
               value = generateData(protocolGatherDataPoint, checkDataRecode, value);
               fakeDataRecord.setCorrectionValue(value.setScale(2,RoundingMode.HALF_UP));
               // The method is static, so the service is looked up from the Spring context on each
               // failing reading instead of being injected.
               SpringContextHolder.getBean(FakeDataRecordService.class).save(fakeDataRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // HALF_UP at scale 2, so 12.345 becomes 12.35.
        return value.setScale(2,RoundingMode.HALF_UP);
    }

    /**
     * The step direction follows the reading. A reading above usedVal moves usedVal toward
     * maxValue by a random 0 to 10% of the gap (max 100 and usedVal 80 give a step below 2).
     * Otherwise usedVal moves toward minValue. Without that limit the step is 0, so usedVal is
     * held.
     */
    private static BigDecimal generateData(ProtocolGatherDataPoint protocolGatherDataPoint, CheckDataRecode checkDataRecode,BigDecimal value) {

        /**
         * 随机符号
         */
        BigDecimal fluctuate;
        // A null reading picks the direction by coin toss.
        if ((value == null)?(random.nextDouble() > 0.5):(value.compareTo(checkDataRecode.getUsedVal()) > 0)) {
            fluctuate = protocolGatherDataPoint.getMaxValue() == null ? BigDecimal.ZERO : BigDecimal.valueOf(protocolGatherDataPoint.getMaxValue()).subtract(checkDataRecode.getUsedVal()).multiply(BigDecimal.valueOf(random.nextDouble()).multiply(BigDecimal.valueOf(0.1)));
            // If usedVal is already above max, the step is redone with a factor of 1 plus 0 to
            // 10%, landing just under max. For example, max 100, usedVal 110 and random 0.5 give
            // -10.5, so the new value is 99.5.
            if (fluctuate.compareTo(BigDecimal.ZERO) == -1) {
                fluctuate = BigDecimal.valueOf(protocolGatherDataPoint.getMaxValue()).subtract(checkDataRecode.getUsedVal()).multiply(BigDecimal.valueOf(random.nextDouble()).multiply(BigDecimal.valueOf(0.1)).add(BigDecimal.ONE));
            }
        } else {
            fluctuate = protocolGatherDataPoint.getMinValue() == null ? BigDecimal.ZERO : BigDecimal.valueOf(protocolGatherDataPoint.getMinValue()).subtract(checkDataRecode.getUsedVal()).multiply(BigDecimal.valueOf(random.nextDouble()).multiply(BigDecimal.valueOf(0.1)));
            // Mirror of the max case: min 0, usedVal -10 and random 0.5 give +10.5, so the new
            // value is 0.5.
            if (fluctuate.compareTo(BigDecimal.ZERO) == 1) {
                fluctuate = BigDecimal.valueOf(protocolGatherDataPoint.getMinValue()).subtract(checkDataRecode.getUsedVal()).multiply(BigDecimal.valueOf(random.nextDouble()).multiply(BigDecimal.valueOf(0.1)).add(BigDecimal.ONE));
            }
        }

        if (protocolGatherDataPoint.getMaxChangeValue() != null
                && fluctuate.abs().compareTo(BigDecimal.valueOf(protocolGatherDataPoint.getMaxChangeValue())) == 1) {
            // The remainder keeps the step's sign and stays under the limit: a step of 7.3 with
            // limit 5 becomes 2.3.
            fluctuate = fluctuate.divideAndRemainder(BigDecimal.valueOf(protocolGatherDataPoint.getMaxChangeValue()))[1];
        }

        BigDecimal changedVal = checkDataRecode.getUsedVal().add(fluctuate).setScale(2,RoundingMode.HALF_UP);
        log.warn("生成的假数据为:{}", changedVal );
        checkDataRecode.setUsedVal(changedVal);
        checkDataRecode.setTime(DateTime.now());
        // originalVal takes the raw reading, not the replacement, so the next dead-value check
        // compares against what the device actually sent.
        checkDataRecode.setOriginalVal(value);
        return checkDataRecode.getUsedVal();
    }

    private static boolean isOverMax(ProtocolGatherDataPoint protocolGatherDataPoint, CheckDataRecode checkDataRecode,BigDecimal value) {
        // The test is strict, so a reading equal to maxValue passes.
        if (protocolGatherDataPoint.getMaxValue() != null
                && BigDecimal.valueOf(protocolGatherDataPoint.getMaxValue()).compareTo(value) == -1) {

            log.warn("{}-{}-{}点位数据超过上限，数值为{},上限为{}",
                    protocolGatherDataPoint.getEquipmentAttribute().getEquipmentType(),
                    protocolGatherDataPoint.getEquipmentId(),
                    protocolGatherDataPoint.getEquipmentAttribute().getFieldName(),
                    value,
                    protocolGatherDataPoint.getMaxValue()
            );
            return true;
        }
        return false;
    }

    private static boolean isLowerMin(ProtocolGatherDataPoint protocolGatherDataPoint, CheckDataRecode checkDataRecode,BigDecimal value) {
        if (protocolGatherDataPoint.getMinValue() != null
                && BigDecimal.valueOf(protocolGatherDataPoint.getMinValue()).compareTo(value) == 1) {

            log.warn("{}-{}-{}点位数据超过下限，数值为{},下限为{}",
                    protocolGatherDataPoint.getEquipmentAttribute().getEquipmentType(),
                    protocolGatherDataPoint.getEquipmentId(),
                    protocolGatherDataPoint.getEquipmentAttribute().getFieldName(),
                    value,
                    protocolGatherDataPoint.getMinValue());
            return true;
        }

        return false;
    }

    private static boolean isDeadVal(ProtocolGatherDataPoint protocolGatherDataPoint, CheckDataRecode checkDataRecode,BigDecimal value) {
        DateTime dateTime = DateTime.now();
        boolean flag = false;
        // Without maxDuration, a point is never flagged as a dead value.
        if (protocolGatherDataPoint.getMaxDuration() != null) {
            // BigDecimal.equals also compares scale, so 5.0 followed by 5.00 counts as a change
            // and restarts the run. On the first call, initValue has already set originalVal to
            // the reading, so timing counts from when the record was created.
            if (checkDataRecode.getOriginalVal() == null || !checkDataRecode.getOriginalVal().equals(value)) {
                checkDataRecode.setDeadDataStartTime(dateTime);
            } else if (Minutes.minutesBetween(checkDataRecode.getDeadDataStartTime(), dateTime).getMinutes() > protocolGatherDataPoint.getMaxDuration()) {

                log.warn("{}-{}-{}点位数据死值，数值为{},开始时间为{}",
                        protocolGatherDataPoint.getEquipmentAttribute().getEquipmentType(),
                        protocolGatherDataPoint.getEquipmentId(),
                        protocolGatherDataPoint.getEquipmentAttribute().getFieldName(),
                        value,
                        checkDataRecode.getDeadDataStartTime().toString("HH:mm:ss:SSS"));
                flag = true;
            }
        }
        return flag;
    }

    private static boolean isSuddenChange(ProtocolGatherDataPoint protocolGatherDataPoint, CheckDataRecode checkDataRecode,BigDecimal value) {
        // The jump is measured from the last reported value: usedVal 50, limit 5 and reading 56
        // give 6, which exceeds 5 and is flagged.
        if (protocolGatherDataPoint.getMaxChangeValue() != null
                && value.subtract(checkDataRecode.getUsedVal()).abs().compareTo(BigDecimal.valueOf(protocolGatherDataPoint.getMaxChangeValue())) == 1) {

            log.warn("{}-{}-{}点位数据超过突变极限，数值为{},上一个值为{},突变极限为{}",
                    protocolGatherDataPoint.getEquipmentAttribute().getEquipmentType(),
                    protocolGatherDataPoint.getEquipmentId(),
                    protocolGatherDataPoint.getEquipmentAttribute().getFieldName(),
                    value,
                    checkDataRecode.getUsedVal(),
                    protocolGatherDataPoint.getMaxChangeValue());
            return true;
        }
        return false;
    }

    /**
     * The first rule that matches wins. A reading outside min or max never reaches isDeadVal, so
     * the unchanged-run start is not updated for it.
     */
    private static IrrationalDataType isRational(ProtocolGatherDataPoint protocolGatherDataPoint, CheckDataRecode checkDataRecode,BigDecimal value) {
        if (isOverMax(protocolGatherDataPoint,checkDataRecode,value)) {
            return IrrationalDataType.OverMax;
        } else if (isLowerMin(protocolGatherDataPoint,checkDataRecode,value)) {
            return IrrationalDataType.LowerMin;
        } else if (isDeadVal(protocolGatherDataPoint,checkDataRecode,value)) {
            return IrrationalDataType.DeadVal;
        } else if (isSuddenChange(protocolGatherDataPoint,checkDataRecode,value)) {
            return IrrationalDataType.SuddenChange;
        }
        return IrrationalDataType.Rational;
    }
}
