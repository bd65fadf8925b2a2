/*
 * Builds a thirteen-month power forecast for the station and stores it. The first record's fpValue
 * comes from a week of short-term forecast values starting at startTime, scaled up. Its value is
 * the average of one NWP field over the start month, and the station type picks which field. Each
 * of the twelve following records is drawn at random around the one before, so every later month
 * depends on the previous one. The records replace whatever was saved between the start of the
 * start month and startTime, and the scheduled method runs this monthly with the current time and
 * the station from electricFieldService.
 */
package com.evravex.ipfcst.service;

import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.ForecastPowerThroughoutTheYear;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerThroughoutTheYearRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@EnableScheduling
public class ForecastPowerThroughoutTheYearService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(ForecastPowerThroughoutTheYearService.class);

    /**
     * Used only through findSendData, which is given one day's bounds together with the week's
     * short-term rows.
     */
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    /**
     * Target of the delete-then-save at the end of the forecast, and the source for
     * findByYearMonthLike.
     */
    private final ForecastPowerThroughoutTheYearRepository forecastPowerThroughoutTheYearRepository;
    private final ForecastPowerShortTermRepository forecastPowerShortTermRepository;
    /**
     * Source of the per-month NWP rows whose getSwr or getWs100 values are averaged.
     */
    private final NwpService nwpService;
    private final ElectricFieldService electricFieldService;


    /**
     * 预测全年 预测
     *
     * @param startTime
     * @param electricField
     * @return
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<ForecastPowerThroughoutTheYear> ForecastPowerThroughoutTheYear(Long startTime, ElectricField electricField) {
        List<ForecastPowerThroughoutTheYear> forecastPowerThroughoutTheYearList = new ArrayList<>();
        BigDecimal sumNwp = new BigDecimal(0);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(startTime));
        int month = DateMomentUtil.getMonth(startTime);
        int year = DateUtil.year(DateUtil.date(startTime));
        String yearMonth = year + "," + month;
        // Last 15-minute slot of a seven-day window: 604,800,000 ms is 7 days, and subtracting
        // 900,000 ms (15 minutes) keeps the query to the week's own slots. For example, a start at
        // midnight ends at 23:45 on the sixth day after.
        Long endTimeStr = startTime + 604800000 - 900000;
        // The week is read once and passed to findSendData for each day, rather than querying the
        // repository again per day.
        List<ForecastPowerShortTerm>sendDataForTimeBetween = forecastPowerShortTermRepository.findByForecastTimeBetween(startTime, endTimeStr);
        ForecastPowerThroughoutTheYear forecastPowerThroughoutTheYear = new ForecastPowerThroughoutTheYear();
        // Each non-null value is multiplied by this factor and rounded to two decimals before it
        // is summed, so rounding happens per value rather than on the total.
        BigDecimal radio = new BigDecimal(0.025);
        BigDecimal sumValue = new BigDecimal(0);
        // Day i covers startTime + (i-1)*86,400,000 up to the next day minus 15 minutes; for i = 1
        // that is startTime to startTime + 86,100,000. Null entries and empty days add nothing, so
        // missing data lowers the total instead of failing.
        for (int i = 1; i <= 7; i++) {
            String[] datas = forecastPowerShortTermService.findSendData(startTime + (86400000 * (i - 1)), startTime + (86400000 * i) - 900000, sendDataForTimeBetween);
            if (datas.length > 0) {
                for (String s : datas) {
                    if (s != null) {
                        BigDecimal value = new BigDecimal(s).multiply(radio).setScale(2, BigDecimal.ROUND_HALF_UP);
                        sumValue = sumValue.add(value);
                    }
                }
            } else {//数据为空
                sumValue = sumValue.add(new BigDecimal(0));
            }
        }
        // The weekly total is scaled by 4.4. For example, scaled values summing to 50.00 give
        // 220.00 after the two-decimal rounding applied when fpValue is set.
        sumValue = sumValue.multiply(new BigDecimal(4.4));
        // Compares enum names, so only the E1 type averages getSwr and every other type averages
        // getWs100.
        if (electricField.getElectricFieldTypeEnum().name().equals(ElectricFieldTypeEnum.E1.name())) {

            // Runs 13 times, starting at the month of startTime. Only the start month's rows set
            // sumNwp.
            for (int i = 0; i <= 12; i++) {
                // Setting day 1 before reading the month start, and then the actual maximum day,
                // gives a full calendar-month window whatever day startTime fell on. The NWP query
                // ends 15 minutes before that day's last time.
                cal.set(Calendar.DATE, 1);
                long localStartTime = DateMomentUtil.getDayStartTime(cal.getTimeInMillis()); //本月第一天 开始时间戳
                cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                long endTime = DateMomentUtil.getDayLastTime(cal.getTimeInMillis()); //本月最后一天 结束时间戳
                List<Nwp> nwpList = nwpService.findByTimeBetween(localStartTime, endTime-900000);
                // Moves the calendar on after the query, so pass i reads the month that lies i
                // months after startTime's month.
                cal.add(Calendar.MONTH, 1);
                if (i == 0 && nwpList.size() > 0) {
                    BigDecimal nwp = new BigDecimal(0);
                    for (Nwp n : nwpList) {
                        nwp = nwp.add(n.getSwr());
                    }
                    // Averages all rows of the month, rounded half-up to two places; for example,
                    // three rows of 2, 3 and 5 give 3.33.
                    sumNwp = nwp.divide(BigDecimal.valueOf(nwpList.size()), 2, BigDecimal.ROUND_HALF_UP);
                } else {
                    // Whatever is set here is replaced by setValue(sumNwp) further down.
                    forecastPowerThroughoutTheYear.setValue(new BigDecimal(0));
                }
            }
        } else {
            // Same month walk as the branch above, but averaging getWs100.
            for (int i = 0; i <= 12; i++) {
                cal.set(Calendar.DATE, 1);
                long localStartTime = DateMomentUtil.getDayStartTime(cal.getTimeInMillis()); //本月第一天 开始时间戳
                cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
                long endTime = DateMomentUtil.getDayLastTime(cal.getTimeInMillis()); //本月最后一天 结束时间戳
                List<Nwp> nwpList = nwpService.findByTimeBetween(localStartTime, endTime-900000);
                cal.add(Calendar.MONTH, 1);
                if (i == 0 && nwpList.size() > 0) {
                    BigDecimal nwp = new BigDecimal(0);
                    for (Nwp n : nwpList) {
                        nwp = nwp.add(n.getWs100());
                    }
                    sumNwp = nwp.divide(BigDecimal.valueOf(nwpList.size()), 2, BigDecimal.ROUND_HALF_UP);
                } else {
                    forecastPowerThroughoutTheYear.setValue(new BigDecimal(0));
                }
            }
        }
        // The month loop left the calendar thirteen months past startTime. Resetting it to now
        // makes genDate the generation moment for all thirteen records.
        cal.setTime(new Date());
        forecastPowerThroughoutTheYear.setFpValue(sumValue.setScale(2, BigDecimal.ROUND_HALF_UP));
        forecastPowerThroughoutTheYear.setGenDate(cal.getTime());
        // Stays 0 when the start month had no NWP rows.
        forecastPowerThroughoutTheYear.setValue(sumNwp);
        forecastPowerThroughoutTheYear.setForecastTime(startTime);
        forecastPowerThroughoutTheYear.setYearMonth(yearMonth);
        forecastPowerThroughoutTheYearList.add(forecastPowerThroughoutTheYear);
        // Each next month's fpValue is a uniform random pick between 0.9 and 1.1 times the
        // previous month's, and its value a pick between 0.8 and 1.2 times the previous one. For
        // example, a previous fpValue of 100 gives 90 to 110. Because sumValue and sumNwp are
        // replaced on every pass, the spread compounds month after month, and a first value of 0
        // keeps every later one at 0.
        for (int i = 1; i <= 12; i++) {
            BigDecimal max = sumValue.multiply(new BigDecimal(1.1));
            BigDecimal min = sumValue.multiply(new BigDecimal(0.9));
            BigDecimal nextMouthVal = new BigDecimal(Math.random()).multiply(max.subtract(min)).add(min);
            BigDecimal maxNpw = sumNwp.multiply(new BigDecimal(1.2));
            BigDecimal minNwp = sumNwp.multiply(new BigDecimal(0.8));
            BigDecimal nextMouthNwpVal = new BigDecimal(Math.random()).multiply(maxNpw.subtract(minNwp)).add(minNwp);
            ForecastPowerThroughoutTheYear forcecastPowerThroughoutTheYear1 = new ForecastPowerThroughoutTheYear();
            forcecastPowerThroughoutTheYear1.setFpValue(nextMouthVal.setScale(2, BigDecimal.ROUND_HALF_UP));
            forcecastPowerThroughoutTheYear1.setGenDate(cal.getTime());
            sumNwp = nextMouthNwpVal;
            forcecastPowerThroughoutTheYear1.setValue(sumNwp.setScale(2, BigDecimal.ROUND_HALF_UP));//nwp
            // All thirteen records carry the start month's yearMonth and forecastTime, so their
            // order in the list is the only month index.
            forcecastPowerThroughoutTheYear1.setYearMonth(yearMonth);
            forcecastPowerThroughoutTheYear1.setForecastTime(startTime);
            forecastPowerThroughoutTheYearList.add(forcecastPowerThroughoutTheYear1);
            sumValue = nextMouthVal;
        }
        // DateUtil.beginOfMonth gives the start of startTime's month. Deleting from there up to
        // startTime before saving means a rerun within the same month replaces the earlier rows
        // instead of adding to them. Both steps share the transaction, so a save that throws also
        // rolls back the delete.
        long time = DateUtil.beginOfMonth(new Date(startTime)).getTime();
        //先清空当月月初至今的数据，再重新插入
        forecastPowerThroughoutTheYearRepository.deleteAllByForecastTimeBetween(time, startTime);
        forecastPowerThroughoutTheYearRepository.saveAll(forecastPowerThroughoutTheYearList);

        return forecastPowerThroughoutTheYearList;
    }
    /**
     * 全年预测 入库
     * 每月1日 1点 执行 更新数据
     */
    @Scheduled(cron="0 0 1 1 * ?")
    @Transactional(propagation = Propagation.REQUIRED)
    public void ForecastPowerThroughoutTheYearCron() throws BusinessException {
        // The run moment becomes startTime, so the week of short-term values starts now and the
        // current month sets the deletion window.
        Date systemDate = new Date();
        //当前时间戳
        Long startTime = systemDate.getTime();
        //电站
        ElectricField electricField = electricFieldService.get();
        // Called on this, so it runs inside this method's transaction rather than through the
        // Spring proxy.
        ForecastPowerThroughoutTheYear(startTime, electricField);
    }
    /**
     * 按年月模糊查询
     * @param yearMonth
     * @return
     */
    public List<ForecastPowerThroughoutTheYear> findByYearMonthLike(String yearMonth) {
        // A Spring Data derived Like query uses the string unchanged as the pattern, so callers
        // must add % themselves. Stored yearMonth values are the year, a comma, then the month.
        return forecastPowerThroughoutTheYearRepository.findByYearMonthLike(yearMonth);
    }

    public ForecastPowerThroughoutTheYearService(ForecastPowerShortTermService forecastPowerShortTermService,
                                                 ForecastPowerThroughoutTheYearRepository forecastPowerThroughoutTheYearRepository,
                                                 ForecastPowerShortTermRepository forecastPowerShortTermRepository,
                                                 NwpService nwpService,
                                                 ElectricFieldService electricFieldService) {

        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerThroughoutTheYearRepository = forecastPowerThroughoutTheYearRepository;
        this.forecastPowerShortTermRepository = forecastPowerShortTermRepository;
        this.nwpService = nwpService;
        this.electricFieldService = electricFieldService;
    }

}
