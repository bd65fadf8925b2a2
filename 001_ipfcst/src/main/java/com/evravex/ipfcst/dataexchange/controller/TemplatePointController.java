/*
 * Maps create, read, update and delete of template points onto TemplatePointService under
 * /dataExchange and wraps each service result in ResponseVO.success. Every writing endpoint
 * carries @SaveValidate. No handler catches exceptions, so service failures propagate out of the
 * controller.
 */
package com.evravex.ipfcst.dataexchange.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.dataexchange.domain.TemplatePoint;
import com.evravex.ipfcst.dataexchange.service.TemplatePointService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("dataExchange")
@RestController
public class TemplatePointController {

    @Autowired
    TemplatePointService templatePointService;

    /**
     * 批量保存模板点表
     *
     * @param templatePoints
     * @return
     */
    @PutMapping("templatePoints")
    @SaveValidate
    public ResponseVO addAll(@RequestBody List<TemplatePoint> templatePoints) {
        return ResponseVO.success(templatePointService.addAll(templatePoints));
    }

    /**
     * 新增模板点表
     *
     * @param templatePoint
     * @return
     */
    @SaveValidate
    @PutMapping("templatePoint")
    public ResponseVO add(@RequestBody TemplatePoint templatePoint) {
        return ResponseVO.success(templatePointService.add(templatePoint));
    }

    /**
     * 查询模板点表
     *
     * @param templatePoint
     * @return
     */
    @GetMapping("templatePoint")
    public ResponseVO get(@ModelAttribute TemplatePoint templatePoint) {
        return ResponseVO.success(templatePointService.get(templatePoint));
    }

    /**
     * 更新一个模板点位
     */
    @PostMapping("templatePoint")
    @SaveValidate
    public ResponseVO update(@RequestBody TemplatePoint templatePoint) {
        return ResponseVO.success(templatePointService.update(templatePoint));
    }

    /**
     * 根据模板点位id删除
     *
     * @param templatePointId
     * @return
     */
    @DeleteMapping("templatePointById")
    @SaveValidate
    public ResponseVO deleteById(@RequestBody Integer templatePointId) {
        templatePointService.deleteById(templatePointId);
        return ResponseVO.success();
    }

    /**
     * 根据过滤条件删除
     *
     * @param templatePoint
     * @return
     */
    @DeleteMapping("templatePoint")
    @SaveValidate
    public ResponseVO delete(@RequestBody TemplatePoint templatePoint) {
        templatePointService.delete(templatePoint);
        return ResponseVO.success();
    }
}
