/*
 * Serves station information from ElectricFieldService. It also computes the whole days left until
 * a contract end date, stored as a yyyy-MM-dd string in backupC. Both handlers catch any Exception
 * and answer with ResponseVO.fail(e.toString()).
 */
package com.evravex.ipfcst.controller;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.service.ElectricFieldService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ElectricFieldController {

    private static final Logger log = LoggerFactory.getLogger(ElectricFieldController.class);

    private final ElectricFieldService electricFieldService;

    @Autowired
    public ElectricFieldController(ElectricFieldService electricFieldService) {
        this.electricFieldService = electricFieldService;
    }

    @GetMapping("electricField")
    public ResponseVO displayConfigQuery() {
        try {
            ElectricField electricField = electricFieldService.get();
            return ResponseVO.success(electricField);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("查询场站信息错误");
            return ResponseVO.fail(e.toString());
        }
    }

    /**
     * 获取距合同到期的天数
     */
    @GetMapping("getExpirationTime")
    public ResponseVO contractEndTime() {
        try {
            // If getElectricField returns null or the string does not parse, the resulting
            // exception is caught and returned as a failure.
            String contractEndTimeStr = electricFieldService.getElectricField().getBackupC();
            // A null or empty backupC gives a success response with a null payload instead of a
            // day count.
            if (contractEndTimeStr != null && !contractEndTimeStr.equals("")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date contractEndTime = format.parse(contractEndTimeStr);
                // Both instants are local midnights: the parsed date has no time part and
                // beginOfDay truncates today. The difference therefore counts calendar days.
                long nowTime = DateUtil.beginOfDay(DateTime.now()).getTime();
                // The int product 86,400,000 fits in an int before it is widened to long.
                long day = 1000 * 60 * 60 * 24;
                long different = contractEndTime.getTime() - nowTime;
                // Long division truncates toward zero. An end date three days ahead gives
                // 259,200,000 / 86,400,000 = 3, today's date gives 0, and a past date gives a
                // negative count.
                different = different / day;
                return ResponseVO.success(different);
            } else {
                return ResponseVO.success(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("查询合同结束日期失败");
            return ResponseVO.fail(e.toString());
        }
    }

}
