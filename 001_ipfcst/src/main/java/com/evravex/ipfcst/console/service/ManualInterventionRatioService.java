/*
 * Stores and removes the ratio records that scale the displayed manual-intervention curve, and
 * writes an operation log row for each save and delete. A save is refused when manual intervention
 * data already covers any part of the requested window for the same type. The save runs in one
 * transaction that is rolled back on failure. A delete writes its log row first and then removes
 * the record by id. Ratio records are queried by creation time and intervention type.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.ManualInterventionData;
import com.evravex.ipfcst.common.data.entity.ManualInterventionLog;
import com.evravex.ipfcst.common.data.entity.ManualInterventionRatioData;
import com.evravex.ipfcst.common.data.repository.ManualInterventionDataRepository;
import com.evravex.ipfcst.common.data.repository.ManualInterventionLogRepository;
import com.evravex.ipfcst.common.data.repository.ManualInterventionRatioDataRepository;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class ManualInterventionRatioService extends BaseUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(ManualInterventionRatioService.class);

    private final ManualInterventionDataRepository manualInterventionDataRepository;

    private final ManualInterventionRatioDataRepository manualInterventionRatioDataRepository;

    private final ManualInterventionService manualInterventionService;

    private final ManualInterventionLogRepository manualInterventionLogRepository;

    public ManualInterventionRatioService(ManualInterventionDataRepository manualInterventionDataRepository, ManualInterventionRatioDataRepository manualInterventionRatioDataRepository, ManualInterventionService manualInterventionService, ManualInterventionLogRepository manualInterventionLogRepository) {
        this.manualInterventionDataRepository = manualInterventionDataRepository;
        this.manualInterventionRatioDataRepository = manualInterventionRatioDataRepository;
        this.manualInterventionService = manualInterventionService;
        this.manualInterventionLogRepository = manualInterventionLogRepository;
    }


    /**
     * 根据时间区间和类型查询人工干预系数
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @param fileType  0短期 1超短期

     * @return
     */
    public List<ManualInterventionRatioData> queryManualInterventionRatio(Long startDate, Long endDate, String fileType) {
        // The window filters on createTime, not on the intervention window, so a ratio created
        // outside the range is not returned even when its intervention window overlaps the range.
        return manualInterventionRatioDataRepository.findByCreateTimeBetweenAndInterveneType(startDate, endDate, fileType);
    }

    /**
     * 保存人工干预系数
     *
     * @param manualInterventionRatioData
     * @return
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public boolean saveManualInterventionRatio(ManualInterventionRatioData manualInterventionRatioData) {
        //查询人工干预历史数据，判断是否存在时间跨度内
        List<ManualInterventionData> lists = manualInterventionService.queryManualIntervention(manualInterventionRatioData.getInterveneStartTime(), manualInterventionRatioData.getInterveneEndTime(), manualInterventionRatioData.getInterveneType());
        // Returns false with nothing written, the same result a failed save gives, so callers
        // cannot tell a conflict from an error.
        if (lists.size() > 0) {
            //存在，不添加
            return false;
        }
        // Exceptions are caught and reported as false, and the surrounding transaction is marked
        // for rollback, so a saved ratio row is not kept without its log entry.
        try {
            //新增
            manualInterventionRatioDataRepository.save(manualInterventionRatioData);
            //添加操作日志
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // DateFormat.format accepts the epoch-millisecond Long as a Number and gives text such
            // as "start-end ratio". A null ratio throws here, after the ratio row is already
            // saved, and the rollback below undoes that save.
            String operationalContext = simpleDateFormat.format(manualInterventionRatioData.getInterveneStartTime()) + "-" + simpleDateFormat.format(manualInterventionRatioData.getInterveneEndTime()) + " " + manualInterventionRatioData.getRatio().toString();
            ManualInterventionLog manualInterventionLog = new ManualInterventionLog();
            manualInterventionLog.setInterveneTime(manualInterventionRatioData.getInterveneStartTime());
            manualInterventionLog.setOperationalContext(operationalContext);
            //添加人工干预系数
            manualInterventionLog.setOperationalStatus(3);
            manualInterventionLog.setFileType(manualInterventionRatioData.getInterveneType());
            manualInterventionLog.setOperationalTime(new Date().getTime());
            manualInterventionLogRepository.save(manualInterventionLog);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            log.info("保存人工干预系数设置失败" + e);
            // setRollbackOnly needs an active transaction. The REQUIRED annotation supplies one
            // when the call goes through the Spring proxy; without one, currentTransactionStatus
            // throws NoTransactionException.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return false;
        }
    }


    /**
     * 根据ID删除
     *
     * @return java.lang.Boolean
     * @parameter id
     */
    public Boolean delete(Integer id) {
        // Any failure, including an unknown id, is reported as false rather than thrown.
        try {
            //查询原始数据
            ManualInterventionRatioData m = manualInterventionRatioDataRepository.queryById(id);
            //添加日志
            ManualInterventionLog manualInterventionLog = new ManualInterventionLog();
            // If no record has this id, m is null and this line throws. The catch then returns
            // false, and no log row is written and nothing is deleted.
            manualInterventionLog.setInterveneTime(m.getInterveneStartTime());
            manualInterventionLog.setOperationalContext("");
            manualInterventionLog.setOperationalStatus(4);
            manualInterventionLog.setFileType(m.getInterveneType());
            manualInterventionLog.setOperationalTime(new Date().getTime());
            // The log takes the start time and type from the record read above, so it has to be
            // built before deleteById removes that record.
            manualInterventionLogRepository.save(manualInterventionLog);
            //删除
            manualInterventionRatioDataRepository.deleteById(id);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            log.info("删除人工干预系数设置失败" + e);
            return false;
        }
    }
}
