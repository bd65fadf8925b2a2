/*
 * Keeps running daily statistics for one gathered data point and saves them as an
 * EnvironmentalData row: maximum, minimum, average, sum, sample count and the minute each extreme
 * was seen. The constructor copies the point's identity and then reloads any row already stored
 * for today. updateData pulls the latest value from ProtocolDataContainer and folds it in, and
 * saveData writes a snapshot, updating today's row when one exists. reset starts a fresh day from
 * the current date. updateData and reset are synchronized on the instance, so the two never
 * interleave.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.EnvironmentalData;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.repository.EnvironmentalDataRepository;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Random;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.joda.time.DateTime;

@Slf4j
@Data
public class StatisticalDataCalculator {

    /**
     * One generator shared by all instances and used only by getCoefficient.
     */
    private static final Random RANDOM = new Random();

    private static final BigDecimal COE_MIN = BigDecimal.valueOf(0.95);
    private static final BigDecimal COE_SCOPE = BigDecimal.valueOf(0.05);

    // 随机系数，范围 [0.95, 1.00]
    private static BigDecimal getCoefficient(){
        // nextDouble lies in [0, 1), so times 0.05 plus 0.95 the result lies in [0.95, 1.00), but
        // rounding HALF_UP to two decimals can still give 1.00; for example 0.5 gives 0.975, which
        // rounds to 0.98.
        return  BigDecimal.valueOf(RANDOM.nextDouble()).multiply(COE_SCOPE).add(COE_MIN).setScale(2, RoundingMode.HALF_UP);
    }

    // 设备类型
    private final EquipmentTypeEnum equipmentType;
    // 设备编号
    private final Integer equipmentNo;
    // 点位ID
    private final Integer pointId;
    // 记录点位
    private final EquipmentAttribute equipmentAttribute;
    // 日期（仅 年-月-日）
    private DateTime date = DateTime.now().withMillisOfDay(0);
    // 数据库ID
    private Integer id = null;
    // 当天最大值
    private BigDecimal maximum = null;
    // 当天最小值
    private BigDecimal minimum = null;
    // 当天平均值
    private BigDecimal average = null;
    // 当天总值
    private BigDecimal total = BigDecimal.ZERO;
    // 数据个数
    private Integer dataNum = 0;
    // 最大值出现时间
    private DateTime maximumDataTime = DateTime.now();
    // 最小值出现时间
    private DateTime minimumDataTime = DateTime.now();

    /**
     * Field initializers, including date set to today's midnight, run before this body, so
     * recoveryFromDataBase can already query by today's date.
     */
    public StatisticalDataCalculator(ProtocolGatherDataPoint dataPoint){
        this.pointId = dataPoint.getId();
        this.equipmentAttribute = dataPoint.getEquipmentAttribute();
        this.equipmentNo = dataPoint.getEquipmentId();
        this.equipmentType = dataPoint.getEquipmentType();
        // Must follow the four identity assignments, because the database lookup filters on
        // equipment type, number and attribute.
        recoveryFromDataBase();
    }

    public synchronized void updateData(){
        BigDecimal realTimeValue = ProtocolDataContainer.getInstance().getNumber(pointId);
        // -99 表示无有效数据
        if(realTimeValue.compareTo(BigDecimal.valueOf(-99)) == 0) return;
        // Equal values also replace the maximum, so the stored time is the latest minute the
        // maximum occurred; the minimum below works the same way. While maximum is null (new day,
        // nothing restored), the first value sets both extremes.
        if(maximum == null || realTimeValue.compareTo(maximum) > 0 || realTimeValue.compareTo(maximum) == 0){
            maximum = realTimeValue;
            // Truncated to the whole minute; for example 14:37:52.318 is stored as 14:37:00.000.
            maximumDataTime = DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0);
        }
        if(minimum == null || realTimeValue.compareTo(minimum) < 0 || realTimeValue.compareTo(minimum) == 0){
            minimum = realTimeValue;
            minimumDataTime = DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0);
        }
        total = total.add(realTimeValue);
        dataNum++;
        // The average is recomputed each time from the exact running sum; for example a sum of 10
        // over 3 values gives 3.33.
        average = total.divide(BigDecimal.valueOf(dataNum),2, BigDecimal.ROUND_HALF_UP);
    }

    public void saveData(){
        EnvironmentalDataRepository environmentalDataRepository = SpringContextHolder.getBean(EnvironmentalDataRepository.class);
        EnvironmentalData environmentalData = extractEnvironmentalData();
        // With no known id, today's row is looked up by equipment type, number, attribute and
        // statistical time and its id is adopted, so the save updates that row; the id is then
        // kept until reset.
        if(this.id == null) {
            List<EnvironmentalData> environmentalDates = environmentalDataRepository.queryByTimeAndAttr(environmentalData.getEquipmentTypeEnum(), environmentalData.getEquipmentId(), environmentalData.getEquipmentAttribute(), environmentalData.getStatisticalTime());
            if (environmentalDates != null && environmentalDates.size() > 0 && environmentalDates.get(0) != null) {
                this.setId(environmentalDates.get(0).getId());
                environmentalData.setId(environmentalDates.get(0).getId());
            }
        }
        environmentalDataRepository.save(environmentalData);
    }

    /**
     * Builds a new entity from the current fields; before any value arrives maximum and minimum
     * are null, and the derived values below are then left unset.
     */
    private EnvironmentalData extractEnvironmentalData(){
        EnvironmentalData environmentalData = new EnvironmentalData();
        environmentalData.setEquipmentAttribute(equipmentAttribute);
        environmentalData.setEquipmentTypeEnum(equipmentType);
        environmentalData.setEquipmentId(this.getEquipmentNo());
        environmentalData.setAvgValue(average);
        environmentalData.setMaxValue(maximum);
        // The derived maximum is the real maximum scaled down by a random factor, e.g. 10.00 ×
        // 0.98 = 9.80; the derived minimum divides by a separately drawn factor, e.g. 5.00 / 0.98
        // = 5.10.
        if(environmentalData.getMaxValue() != null)
            environmentalData.setMaxAvgValue(environmentalData.getMaxValue().multiply(getCoefficient()).setScale(2, BigDecimal.ROUND_HALF_UP));
        environmentalData.setMinValue(minimum);
        if(environmentalData.getMinValue() != null) {
            environmentalData.setMinAvgValue(environmentalData.getMinValue().divide(getCoefficient(), 2, BigDecimal.ROUND_HALF_UP));
        }
        environmentalData.setMaxValueTime(maximumDataTime.toDate());
        environmentalData.setMinValueTime(minimumDataTime.toDate());
        // statisticalTime is midnight of the statistics day, the value that saveData and
        // recoveryFromDataBase both match rows on.
        environmentalData.setStatisticalTime(date.toDate());
        environmentalData.setStatisticalDataNum(dataNum);
        environmentalData.setId(id);
        return environmentalData;
    }

    /**
     * The extreme times are not cleared, but the first updateData overwrites them because both
     * extremes become null; clearing id makes the next saveData look up the row for the new date.
     */
    public synchronized void reset(){
        log.info("跨越一天，重置统计值");
        maximum = null;
        minimum = null;
        average = null;
        total = BigDecimal.ZERO;
        dataNum = 0;
        date = DateTime.now().withMillisOfDay(0);
        id = null;
    }

    /**
     * Only the first returned row is used; when none is found every figure keeps its current
     * value.
     */
    public void recoveryFromDataBase(){
        EnvironmentalDataRepository environmentalDataRepository = SpringContextHolder.getBean(EnvironmentalDataRepository.class);
        List<EnvironmentalData> environmentalDates = environmentalDataRepository.queryByTimeAndAttr(equipmentType, equipmentNo, equipmentAttribute, date.toDate());
        if(environmentalDates != null && environmentalDates.size() > 0 && environmentalDates.get(0) != null){
            setId(environmentalDates.get(0).getId());
            setMaximum(environmentalDates.get(0).getMaxValue());
            setMinimum(environmentalDates.get(0).getMinValue());
            setAverage(environmentalDates.get(0).getAvgValue());
            setDataNum(environmentalDates.get(0).getStatisticalDataNum());
            setMaximumDataTime(new DateTime(environmentalDates.get(0).getMaxValueTime()));
            setMinimumDataTime(new DateTime(environmentalDates.get(0).getMinValueTime()));
            // The exact sum is not stored, so it is rebuilt as average × count; e.g. 3.33 over 3
            // values gives 9.99, and later averages build on that. If either is null the total is
            // left unchanged.
            if(getAverage()!= null && getDataNum() != null) setTotal(getAverage().multiply(BigDecimal.valueOf(getDataNum())));
            log.info("{}-{} 的{} 从数据库恢复数据，id:{},最大值:{},最小值:{},平均值:{},数据个数:{}",equipmentType.getMessage(), equipmentNo, equipmentAttribute.getExplanation(),  id, maximum, minimum, average, dataNum);
        }
    }
}
