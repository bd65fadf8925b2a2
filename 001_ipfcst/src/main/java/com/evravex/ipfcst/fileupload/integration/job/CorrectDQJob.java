/*
 * Runs two timers that exchange short-term power forecasts with an injected correction
 * implementation, tracked per day and per morning or afternoon half in an IntegrationRecord of
 * type FORE. dqUpTasks pushes the coming forecast and Nwp data for that half-day, retrying on each
 * run until the stored upload status is T200. dqGetTasks waits for that success, then fetches
 * corrected forecasts through getData and retries until the correction status is T200. The record
 * is the only state the two timers share, so an upload must succeed before any correction is
 * requested for the same slot.
 */
package com.evravex.ipfcst.fileupload.integration.job;

import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.core.integration.correct.dq.IForePowerShortTermCorrect;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.integration.IntegrationRecord;
import com.evravex.ipfcst.common.data.repository.IntegrationRecordRepository;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.fileupload.integration.service.InForecastPowerShortTermService;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@EnableScheduling
public class CorrectDQJob {

    @Autowired
    private IntegrationRecordRepository integrationRecordRepository;

    /**
     * Both timers depend on this bean: dqUpTasks runs only when its beanType is "real", while
     * dqGetTasks only checks that it is non-null.
     */
    @Autowired
    private IForePowerShortTermCorrect inForePowerShortTermCorrect;

    @Autowired
    private ForecastPowerShortTermService forecastPowerShortTermService;

    @Autowired
    private InForecastPowerShortTermService inForecastPowerShortTermService;

    @Autowired
    private NwpService nwpService;

    @Autowired
    private ElectricFieldService electricFieldService;

    /**
     * 上传短期功率预测数据
     */
    @Scheduled(fixedDelay = 10 * 60 * 1000)
    public void dqUpTasks() {
        // fixedDelay starts the next run ten minutes after this one finishes, so runs of this
        // method do not overlap; an implementation of any other type only logs.
        if (inForePowerShortTermCorrect.beanType().equals("real")) {
            /**
             * 上午、下午标志
             */
            long time = DateUtil.parse(DateUtil.today(), "yyyy-MM-dd").getTime();
            String ampm = "AM";
            boolean am = DateUtil.isAM(new Date());
            // Hutool's isAM is true before noon, so a run at 13:05 files under PM and one at 11:59
            // under AM.
            if (!am) {
                ampm = "PM";
            }

            /**
             * 查询是否上送成功，未成功可上送
             */
            IntegrationRecord irecord = integrationRecordRepository.findByTypeAndTimeAndAmPm("FORE", time, ampm);
            if (irecord != null) {
                // An existing slot is pushed again only while its status is not T200; once it
                // succeeds, later runs in the same half-day do nothing.
                if (!irecord.getUpStatus().equals("T200")) {
                    String result = pushData();

                    /**
                     * 更新数据
                     */
                    irecord.setUpTime(DateUtil.now());
                    irecord.setUpStatus(result);

                    integrationRecordRepository.save(irecord);
                }
            } else {
                // First run in this half-day: the push happens before the record exists, so the
                // record is saved with whatever status pushData returned, a failure included, and
                // later runs retry it through the branch above.
                String result = pushData();

                IntegrationRecord record = new IntegrationRecord();
                record.setType("FORE");
                record.setAmPm(ampm);
                record.setTime(time);
                record.setUpTime(DateUtil.now());
                record.setUpStatus(result);

                integrationRecordRepository.save(record);
            }
        } else {
            log.info("没有一体化短期实现");
        }
    }

    /**
     * Gathers forecast and Nwp rows for the window, resolves the station sign and type, hands them
     * all to the correction implementation and returns its status string.
     */
    private String pushData() {
        /**
         * 待分发的短期数据
         */
        Date systemDate = new Date();
        Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 0).getTime());
        // The window starts at the start of today and ends one millisecond past getDayLastTime of
        // the day nine days ahead, so it spans ten calendar days; addDays with 0 leaves the date
        // unchanged.
        Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 9).getTime()) + 1;

        List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getInForecastPowerShortTerm(startTime, endTime);

        // Sorting by forecast time gives the implementation ordered rows; an empty list is passed
        // on unsorted and is still pushed.
        if (forecastPowerShortTermHisList.size() > 0) {
            forecastPowerShortTermHisList.sort(Comparator.comparing(ForecastPowerShortTermHis::getForecastTime));
        }

        /**
         * 待分发的气象数据
         */
        List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);

        if (nwpDataList.size() > 0) {
            nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
        }

        /**
         * 场站标识
         */
        String esign = "";

        /**
         * 场站类型
         */
        Integer elType = ElectricFieldTypeEnum.E1.getCode();

        /**
         * 获取场站标识
         */
        try {
            // A failed station lookup stops this run before any push, so nothing is recorded and
            // the next run tries again.
            ElectricField electricField = electricFieldService.getElectricField();
            Integer code = electricField.getElectricFieldTypeEnum().getCode();
            // Only an E2 station changes the type; any other type keeps the E1 default.
            if (code == ElectricFieldTypeEnum.E2.getCode()) {
                elType = ElectricFieldTypeEnum.E2.getCode();
            }

            esign = electricField.getSign();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("station lookup failed", e);
        }

        String result = inForePowerShortTermCorrect.pushData(esign, elType, forecastPowerShortTermHisList, nwpDataList, startTime, endTime);

        /**
         * 上传成功存储上传情况
         */
        if (result.equals("T200")) {
            forecastPowerShortTermService.inSaveHis(forecastPowerShortTermHisList);
        }

        return result;
    }

    /**
     * 获取调度XB修正短期数据
     */
    @Scheduled(fixedDelay = 10 * 60 * 1000)
    public void dqGetTasks() {
        // Unlike dqUpTasks, this checks only that the bean is non-null, so it also runs when
        // beanType is not "real".
        if (inForePowerShortTermCorrect != null) {
            /**
             * 上午、下午标志
             */
            long time = DateUtil.parse(DateUtil.today(), "yyyy-MM-dd").getTime();
            String ampm = "AM";
            boolean am = DateUtil.isAM(new Date());
            if (!am) {
                ampm = "PM";
            }

            /**
             * 短期上送是否成功
             */
            IntegrationRecord irecord = integrationRecordRepository.findByTypeAndTimeAndAmPm("FORE", time, ampm);
            if (irecord != null) {
                // Corrections are requested only after a T200 upload in the same slot, and again
                // on each run until the correction status itself is T200; a null status means no
                // status has been recorded yet.
                if (irecord.getUpStatus().equals("T200")) {
                    /**
                     * 是否获取修正值
                     */
                    if (irecord.getCorrectStatus() == null) {
                        getData(irecord);
                    } else if (!irecord.getCorrectStatus().equals("T200")) {
                        getData(irecord);
                    }
                } else {
                    log.error("一体化短期请求修正数据失败:未查询到上送数据成功记录");
                }
            } else {
                log.error("一体化短期请求修正数据失败:未查询到上送数据成功记录");
            }

        } else {
            log.info("没有一体化短期实现");
        }
    }

    /**
     * Resolves the station type, asks the implementation for corrected data, replaces the stored
     * corrected forecasts over the returned time range, and records the attempt on the given
     * record.
     */
    public void getData(IntegrationRecord irecord) {
        Integer code = ElectricFieldTypeEnum.E1.getCode();
        try {
            ElectricField electricField = electricFieldService.getElectricField();
            if (electricField.getElectricFieldTypeEnum().getCode() == ElectricFieldTypeEnum.E2.getCode()) {
                code = ElectricFieldTypeEnum.E2.getCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> correctData = inForePowerShortTermCorrect.getCorrectData(code);

        // The map must hold a Boolean under result, a String under status and a list of
        // InForecastPowerShortTerm under data; a missing result entry makes this unboxing throw
        // NullPointerException.
        boolean result = (boolean) correctData.get("result");
        String status = (String) correctData.get("status");

        List<InForecastPowerShortTerm> data = (List<InForecastPowerShortTerm>) correctData.get("data");

        // The attempt time is set on every call, even when nothing is stored.
        irecord.setCorrectTime(DateUtil.now());

        // The status is saved only when result is true and data is non-empty, so an empty or
        // failed reply leaves correctStatus unchanged and the next run asks again.
        if (result) {
            if (data.size() > 0) {
                data.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

                // 存储短期修正数据到一体化表
                inForecastPowerShortTermService.deleteBetweenAndPreTime(data.get(0).getForecastTime(), data.get(data.size() - 1).getForecastTime(), data);

                irecord.setCorrectStatus(status);
            }
        }

        integrationRecordRepository.save(irecord);
    }
}
