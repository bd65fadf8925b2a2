/*
 * Manages scheduled-task records over REST: add, update used to start or stop a task, delete by
 * ids, paged search and a one-off initialisation of job classes, all handled by QuartzService.
 * Exceptions are not caught here, so a service failure propagates out of the handler; only boolean
 * results from the service are mapped to success or fail messages.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.Quartz;
import com.evravex.ipfcst.console.service.InitJobClassService;
import com.evravex.ipfcst.console.service.QuartzService;
import com.evravex.ipfcst.console.service.SysParameterService;

import java.sql.SQLException;
import java.util.Map;

import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 定时器接口
 *
 */
@RestController
public class QuartzController {

    private static final Logger log = LoggerFactory.getLogger(QuartzController.class);
    @Autowired
    QuartzService quartzService;
    @Autowired
    InitJobClassService initJobClassService;

    @Autowired
    SysParameterService sysParameterService;
    /**
     * 添加任务
     *
     * @param qt 与接口交互类
     * @return : ResponseVO
     */
    @SaveValidate
    @PostMapping("quartzs")
    public ResponseVO addQuartz(@RequestBody Quartz qt) {
        // The execute class identifies a task; if one already exists for it the request is
        // rejected before saving, so a repeated POST for the same class yields the fail message
        // and no second record.
        Quartz quartz = quartzService.findByClass(qt.getExecuteClass());
        if (null != quartz) {
            return ResponseVO.fail("添加失败，任务已存在！");
        }
        boolean flag = quartzService.save(qt);
        if (flag) {

            return ResponseVO.success("添加成功！");
        } else {
            return ResponseVO.fail("添加失败！");
        }
    }



    /**
     * 修改 开始和停止
     *
     * @param qt 与接口交互类
     * @return : ResponseVO
     */
    @SaveValidate
    @PutMapping("quartzs")
    public ResponseVO stateQuartz(@RequestBody Quartz qt) {
        // No duplicate check here; the posted task, including its changed state, is saved directly
        // and the service's boolean picks the message.
        boolean flag = quartzService.save(qt);
        if (flag) {
            return ResponseVO.success("修改成功！");
        } else {
            return ResponseVO.fail("修改失败！");
        }
    }


    /**
     * 根据id删除定时任务
     *
     * @param ids 定时任务
     */
    @RequestMapping(value = "quartzs/delete/{ids}", method = RequestMethod.DELETE)
    public ResponseVO deleteQuartzById(@PathVariable String ids) {
        // When deleteById returns false, control falls through to the following block and the fail
        // response is returned.
        if (quartzService.deleteById(ids)) {
            return ResponseVO.success("删除成功!");
        }
        {
            return ResponseVO.fail("删除失败!没有查询到id对应的定时任务");
        }

    }

    /**
     * 获取任务列表
     *
     * @param page    页数
     * @param size    每页大小
     * @param jobName 搜索任务名称
     * @param jobType 搜索任务状态
     * @return : ResponseVO
     */
    @GetMapping("quartzs/{page}/{size}/{jobName}/{jobType}")
    public ResponseVO getQuartzs(@PathVariable Integer page, @PathVariable Integer size, @PathVariable String jobName,
                               @PathVariable String jobType) throws SchedulerException {
        // "1" 表示不按该条件过滤
        if (jobName.equals("1")) {
            // For example quartzs/1/10/1/1 searches with both filters blank, while
            // quartzs/1/10/report/1 filters by name only; a task literally named "1" cannot be
            // searched for by name.
            jobName = "";
        }

        if (jobType.equals("1")) {
            jobType = "";
        }
        Map<String, Object> map = quartzService.getQuartz(jobName, jobType, page, size);
        return ResponseVO.success(map);


    }

    /**
     * 初始化任务类
     *
     * @return : ResponseVO
     */
    @GetMapping("initJobClasses/initJob")
    public ResponseVO initJobClass() throws SQLException {
       // A false result is reported as a failure whose message points at the SQL file; a thrown
       // SQLException leaves the method instead.
       Boolean b =  quartzService.initJobClass();
        if (!b) {
            return ResponseVO.fail("初始化失败，请检查sql文件是否存在");

        }
        return ResponseVO.success("初始化成功！");

    }

}
