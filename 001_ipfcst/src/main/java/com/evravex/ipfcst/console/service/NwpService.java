/*
 * Serves NWP records for a time window and keeps their history copy up to date. getNwpData reads
 * the window and fills each missing 15-minute preTime with a copy of a record from 20 to 24 hours
 * earlier or, if none exists, with one made from random values. It saves those records, raises an
 * alarm, and then rewrites the window's NwpHis rows from the full set. buildNwpData runs the same
 * steps and drops the result, while saveAll and deleteBetweenAndPreTime write records supplied by
 * the caller directly.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.util.CommonUtil;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.AlarmTypeEnum;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.NwpHis;
import com.evravex.ipfcst.common.data.repository.NwpHisRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.sun.istack.internal.NotNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NwpService extends BaseService {


    private static final Logger log = LoggerFactory.getLogger(NwpService.class);

    @Autowired
    NwpRepository nwpRepository;


    @Autowired
    NwpHisRepository nwpHisRepository;


    /**
     * Unlike deleteBetweenAndPreTime, this saves without first clearing the window.
     */
    public void saveAll(List<Nwp> listNwp) {
        nwpRepository.saveAll(listNwp);

    }




    /**
     * The delete and the save run in one transaction, so old records in the window are not kept
     * next to the new list when an unchecked exception rolls the save back.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteBetweenAndPreTime(Long startTime, Long endTime,
                                        List<Nwp> listNwp) {
        nwpRepository.deleteByPreTimeBetween(startTime, endTime);
        nwpRepository.saveAll(listNwp);

    }

    /**
     * 获取NWP记录，需要判断记录是否符合要求
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return NWP数据列表
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<Nwp> getNwpData(@NotNull Long startTime, @NotNull Long endTime) {
        log.info("开始获取NWP数据" + DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm:ss") + " 至 " + DateFormatUtils.format(endTime, "yyyy-MM-dd HH:mm:ss"));
        List<Nwp> nwpDataList = nwpRepository.findByPreTimeBetween(startTime, endTime);
        nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
        log.info("查询现有NWP数据记录数:" + nwpDataList.size());
        // 900000 ms is one 15-minute step.
        Long momentTime = 900000L;
        // Both ends count: from 00:00 to 23:45 gives 85500000 / 900000 + 1 = 96. toIntExact throws
        // ArithmeticException if the count does not fit in an int.
        Integer moments = Math.toIntExact((endTime - startTime) / momentTime + 1);
        log.info("获取所需记录数:" + moments);
        // 已有NWP数据的记录数不足则补充生成数据
        if (moments > nwpDataList.size()) {
            // A slot counts as missing only when no record has exactly that preTime, and the loop
            // steps from startTime up to and including endTime.
            Map<Long, List<Nwp>> nwpDataMap = nwpDataList.stream().collect(Collectors.groupingBy(Nwp::getPreTime));
            List<Nwp> addNwpDataList = new ArrayList<>();
            for (Long tempTime = startTime; tempTime <= endTime; tempTime = tempTime + momentTime) {
                if (nwpDataMap.get(tempTime) == null) {
                    List<Nwp> _nwpDataList = generateNwpData(tempTime);
                    addNwpDataList.addAll(_nwpDataList);
                }
            }
            // Generated records are saved and appended after the sorted existing ones, and a
            // single E1 alarm is raised per call however many slots were filled.
            if (!addNwpDataList.isEmpty()) {
                nwpRepository.saveAll(addNwpDataList);
                nwpDataList.addAll(addNwpDataList);
                String errorInfo = "NWP数据不足";
                log.error(errorInfo);
                String name = "NWP数据不足";
                String describe = "";
                String solution = "请检查NWP数据下载软件";
                super.saveSysAlarm(AlarmTypeEnum.E1,name,describe,errorInfo,solution);
            }
        }
        List<NwpHis> nwpDataHiss = new ArrayList<>();
        //获得系统时间
        Long systemTime = new Date().getTime();
        // Every record, whether read or generated, is copied to history; forecastHowLongAgo is the
        // day count that DateMomentUtil.getDaysBetweenTwoDate gives between now and the preTime.
        for (Nwp nwp : nwpDataList) {
            NwpHis nwpHis = new NwpHis();
            BeanUtils.copyProperties(nwp, nwpHis);
            nwpHis.setForecastHowLongAgo(DateMomentUtil.getDaysBetweenTwoDate(systemTime, nwpHis.getPreTime()));
            nwpDataHiss.add(nwpHis);
        }
        nwpDataHiss.sort(Comparator.comparing(NwpHis::getPreTime));
        // 删除历史NWP记录
        nwpHisRepository.deleteToday(startTime, endTime);
        // 插入历史NWP记录
        nwpHisRepository.saveAll(nwpDataHiss);
        // Generated records sit at the end of this list, so it is in preTime order only when
        // nothing was generated.
        return nwpDataList;

    }

    /**
     * 生成NWP数据记录
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void buildNwpData(@NotNull Long startTime, @NotNull Long endTime) {

        // Calls getNwpData through this, so it joins the current transaction and the returned list
        // is discarded; only the fill-in, the alarm and the history writes take effect.
        this.getNwpData(startTime, endTime);

    }

    @Transactional(propagation = Propagation.REQUIRED)
    private List<Nwp> generateNwpData(@NotNull Long tempTime) {
        List<Nwp> result = new ArrayList<>();
        List<Nwp> nwpDataList = nwpRepository.findByPreTimeBetween(tempTime - 86400000L,
                tempTime - 72000000L);
        if (nwpDataList.size() > 0) {
            Nwp nwp = new Nwp();
            BeanUtils.copyProperties(nwpDataList.get(0), nwp, new String[]{"id"});
            nwp.setPreTime(tempTime);
            nwp.setPreDate(DateFormatUtils.format(tempTime, "yyyy-MM-dd"));
            result.add(nwp);
        } else {
            result.add(this.createNwpData(tempTime));
        }
        return result;
    }


    /**
     * Builds a record for farm "1", stamped with the current system date and time as scDate and
     * scTime.
     */
    private Nwp createNwpData(Long preTime) {
        Long systemTime = System.currentTimeMillis();
        Nwp nwpData = new Nwp();
        nwpData.setFarmId("1");
        nwpData.setScDate(DateFormatUtils.format(systemTime, "yyyy-MM-dd"));
        nwpData.setScTime(DateFormatUtils.format(systemTime, "HH:mm:ss"));
        nwpData.setPreTime(preTime);
        nwpData.setPreDate(DateFormatUtils.format(preTime, "yyyy-MM-dd"));

        // Each weather field is CommonUtil.getRandom(1, 5000) divided by 10.0 and set to scale 2
        // with ROUND_UP, so 1234 gives 123.40.
        nwpData.setPressure(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setT(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setRh(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setSenf(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setSwr(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setLwr(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWd10(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWd30(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWd50(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWd70(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWd80(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWd90(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWd100(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWd170(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWs10(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWs30(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWs50(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWs70(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWs80(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWs90(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWs100(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        nwpData.setWs170(BigDecimal.valueOf(CommonUtil.getRandom(1, 5000) / 10.0).setScale(2, BigDecimal.ROUND_UP));
        return nwpData;
    }
}
