/*
 * Provides create, update, delete and query endpoints for system parameters, each making one
 * SysParameterService call and wrapping the result in ResponseVO. Add, edit and delete carry the
 * @SaveValidate annotation, while /noSaveValidate runs the same update without it. Only add and
 * save catch exceptions and turn them into ResponseVO.error. The other handlers have empty finally
 * blocks, so their exceptions propagate to Spring's error handling.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.console.service.SysParameterService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

@RestController
@RequestMapping("sysParameter")
public class SysParameterController {
    private static final Logger log = LoggerFactory.getLogger(SysParameterController.class);
    private final SysParameterService sysParameterService;

    @Autowired
    public SysParameterController(SysParameterService sysParameterService) {
        this.sysParameterService = sysParameterService;
    }

    /**
     * 添加动作
     *
     * @param sysParameter 系统参数
     * @return
     */
    @PostMapping
    @SaveValidate
    public ResponseVO add(@RequestBody SysParameter sysParameter) {
        // On success the body is the constant 1; the stored entity is not returned.
        try {
            sysParameterService.add(sysParameter);
            return ResponseVO.success(1);
        } catch (Exception ex) {
            log.error("系统错误" + ex);
            return ResponseVO.error(ex);
        } finally {

        }
    }


    /**
     * 更新没有拦截器
     *
     * @param sysParameter 系统参数
     * @return
     */
    @PostMapping("/noSaveValidate")
    public ResponseVO save(@RequestBody SysParameter sysParameter) {
        // Makes the same service call as update below, but without @SaveValidate and with
        // exceptions caught.
        try {
            sysParameterService.update(sysParameter);
            return ResponseVO.success(1);
        } catch (Exception ex) {
            log.error("系统错误" + ex);
            return ResponseVO.error(ex);
        } finally {

        }
    }


    /**
     * 编辑动作
     *
     * @param sysParameter 系统参数
     * @return
     */
    @SaveValidate
    @PutMapping
    public ResponseVO update(@RequestBody SysParameter sysParameter) {
        try {
            sysParameterService.update(sysParameter);
            return ResponseVO.success(1);
        } finally {

        }
    }

    /**
     * 删除动作
     *
     * @param sysParameter 系统参数
     * @return
     */
    @SaveValidate
    @DeleteMapping
    public ResponseVO delete(@RequestBody SysParameter sysParameter) {
        try {
            // Only the body's id reaches the service; its other fields are not used.
            sysParameterService.delete(sysParameter.getId());
            return ResponseVO.success(1);
        } finally {

        }
    }

    /**
     * 获取系统参数信息
     *
     * @return
     */
    @GetMapping
    public ResponseVO getAll() {
        try {
            List<SysParameter> list = sysParameterService.getAll();
            return ResponseVO.success(list);
        } finally {

        }
    }


    /**
     * 获取所有动作
     *
     * @param page 页码
     * @param size 页面大小
     * @return
     */
    @GetMapping("/{page}/{size}")
    public ResponseVO getAll(@PathVariable("page") Integer page, @PathVariable("size") Integer size) {
        try {
            // A fresh empty SysParameter is passed as the example. page and size reach the service
            // unchanged, so whether pages count from 0 or 1 is the service's rule.
            SysParameter sysParameter = new SysParameter();
            Page<SysParameter> sysParameterPage = sysParameterService.get(sysParameter, page, size);
            return ResponseVO.success(sysParameterPage);
        } finally {

        }
    }

    /**
     * 获取动作 关键字模糊查找
     *
     * @param page     页码
     * @param size     页面大小
     * @param keywords 关键字
     * @return
     */
    @GetMapping("/{page}/{size}/{keywords}")
    public ResponseVO getAForKeywords(@PathVariable("page") Integer page, @PathVariable("size") Integer size, @PathVariable("keywords") String keywords) {
        try {
            SysParameter sysParameter = new SysParameter();
            // keywords is one path segment taken as given; the fuzzy matching happens in the
            // service.
            Page<SysParameter> sysParameterPage = sysParameterService.getForKeywords(sysParameter, page, size, keywords);
            return ResponseVO.success(sysParameterPage);
        } finally {

        }
    }

    /**
     * 获取动作
     *
     * @param id 动作id
     * @return
     */
    @GetMapping("/sysParameter/{id}/")
    public ResponseVO getById(@PathVariable("id") Integer id) {
        // With the class prefix this route is sysParameter/sysParameter/{id}/, including the
        // trailing slash.
        try {
            return ResponseVO.success(sysParameterService.getParameter(id));
        } finally {

        }
    }


    /**
     * 获取标准动作
     *
     * @param sysKey 系统KEY
     * @return
     */
    @GetMapping("/sysParameterKey/{sysKey}")
    public ResponseVO getById(@PathVariable("sysKey") String sysKey) {
        // This overloads getById by parameter type; Spring tells the two handlers apart by route,
        // not by Java signature.
        try {
            return ResponseVO.success(sysParameterService.getParameterBySysKey(sysKey));
        } finally {

        }
    }
}
