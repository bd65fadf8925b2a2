/*
 * Provides create, update, delete and read endpoints for overhaul plans under /overHaulPlan, each
 * a direct call to OverHaulPlanService. The three writes always answer success with the value 1
 * once the service returns, so a failure shows only as an exception leaving the method. The reads
 * return either one page or the full list. A separate GET asks the service for the strings it
 * generates as OverHaulPlan.CODE content, and that call may throw IOException or
 * BusinessException.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.console.service.OverHaulPlanService;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 检修计划
 *
 */
@RestController
@RequestMapping("overHaulPlan")
public class OverHaulOlanController {
    private final OverHaulPlanService overHaulPlanService;


    @Autowired
    public OverHaulOlanController(OverHaulPlanService overHaulPlanService) {
        this.overHaulPlanService = overHaulPlanService;
    }

    /**
     * 增加
     *
     * @param overhaulPlan 增加的检修计划实体类
     * @return 添加成功/失败枚举
     */
    @PostMapping
    public ResponseVO insert(@RequestBody OverhaulPlan overhaulPlan) {
        overHaulPlanService.add(overhaulPlan);
        return ResponseVO.success(1);
    }

    /**
     * 编辑
     *
     * @param overhaulPlan 编辑的检修计划实体
     * @return 修改成功/失败枚举
     * @throws BusinessException 业务异常
     */
    @PutMapping
    public ResponseVO update(@RequestBody OverhaulPlan overhaulPlan) throws BusinessException {
        // Update calls the service's save, which can throw BusinessException, and that exception
        // propagates to the framework.
        overHaulPlanService.save(overhaulPlan);
        return ResponseVO.success(1);
    }

    /**
     * 删除
     *
     * @param overhaulPlan 删除
     * @return 删除成功/失败枚举
     */
    @DeleteMapping
    public ResponseVO delete(@RequestBody OverhaulPlan overhaulPlan) {
        // Only the id of the request body is used; the other fields of the plan are ignored.
        overHaulPlanService.delete(overhaulPlan.getId());
        return ResponseVO.success(1);
    }

    /**
     * 查询所有检修计划列表
     *
     * @param page 页
     * @param size 每页总数
     * @return 检修计划分页
     */
    @GetMapping(value = "/{page}/{size}")
    public ResponseVO get(@PathVariable("page") Integer page, @PathVariable("size") Integer size) {
        try {
            OverhaulPlan overhaulPlan = new OverhaulPlan();
            // A plan with no fields set is passed together with page and size, and how it shapes
            // the query is up to the service.
            Page<OverhaulPlan> overhaulPlanCalendarPage = overHaulPlanService.get(overhaulPlan, page, size);

            return ResponseVO.success(overhaulPlanCalendarPage);
        } finally {
        }
    }

    /**
     * 查询检修计划
     *
     * @return 检修计划列表
     */
    @GetMapping
    public ResponseVO getAll() {
        try {
            OverhaulPlan overhaulPlan = new OverhaulPlan();
            List<OverhaulPlan> list = overHaulPlanService.getAll();
            return ResponseVO.success(list);
        } finally {
        }
    }

    /**
     * 生成OverHaulPlan.CODE数据
     *
     * @return 生成状态
     */
    @GetMapping(value = "/generateOverHaulPlanCodeContent")
    public ResponseVO generateOverHaulPlanCodeContent() throws IOException, BusinessException {
        OverhaulPlan overhaulPlan = new OverhaulPlan();
        // IOException and BusinessException from generation are not caught here and leave the
        // method.
        List<String> list = overHaulPlanService.generateOverHaulPlanCodeContent();
        return ResponseVO.success(list);
    }

}
