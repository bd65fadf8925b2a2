/*
 * Exposes inverter records over REST by handing each request to InverterInfoService and wrapping
 * the result in a ResponseVO. The two reads return either one page or the full list, and the paged
 * read takes an optional sample flag from a third path segment; service exceptions in both reads
 * propagate. The four writes (create, ranged batch create, update and delete) are marked
 * @SaveValidate. Each write catches any Exception, prints the stack trace, logs a fixed message
 * and answers with ResponseVO.fail(), so callers get a failure body instead of an error status.
 * Creation and update both go through the same service save call.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.console.service.InverterInfoService;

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
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description InverterInfoController控制器
 */
@RestController
public class InverterInfoController {
    /**
     * Slf4j日志
     */
    private final static Logger log = LoggerFactory.getLogger(InverterInfoController.class);
    /**
     * 逆变器服务层
     */
    private final InverterInfoService inverterInfoService;

    /**
     * 构造器
     *
     * @param inverterInfoService 逆变器服务层
     */
    @Autowired
    public InverterInfoController(InverterInfoService inverterInfoService) {
        // The service is this controller's only collaborator; it is injected once and never
        // reassigned.
        this.inverterInfoService = inverterInfoService;
    }


    /**
     * 分页查询所有逆变器
     *
     * @param page 页
     * @param size 每页条数
     * @return 逆变器分页信息
     */
    @GetMapping(value = {"inverterInfo/{page}/{size}/{sample}",
            "inverterInfo/{page}/{size}"})
    public ResponseVO getPageAll(@PathVariable("page") Integer page, @PathVariable("size") Integer size, @PathVariable(value = "sample", required = false) Boolean sample) {
        // 查询逆变器分页信息
        Page<InverterInfo> inverterPage = inverterInfoService.get(sample, page, size);
        // 返回逆变器分页信息
        return ResponseVO.success(inverterPage);
    }

    /**
     * 查询所有逆变器
     *
     * @return 所有逆变器信息
     */
    @GetMapping(value = "inverterInfo")
    public ResponseVO getAll() {
        // 查询逆变器列表
        List<InverterInfo> list = inverterInfoService.getAll();
        // 返回逆变器列表
        return ResponseVO.success(list);
    }

    /**
     * 保存逆变器信息
     *
     * @param inverterInfo 逆变器信息
     * @return 是否保存成功
     */
    @SaveValidate
    @PostMapping("inverterInfo/")
    public ResponseVO saveInverter(@RequestBody InverterInfo inverterInfo) {
        // Any Exception from the service, checked or unchecked, ends here and does not reach the
        // framework's error handling.
        try {
            // 保存逆变器信息
            inverterInfoService.save(inverterInfo);
            // 返回保存成功
            return ResponseVO.success();
        } catch (Exception e) {
            // The stack trace goes only to standard error, because the logged line below carries
            // no exception details.
            e.printStackTrace();
            log.error(" 保存逆变器信息异常");
            // 返回保存失败
            return ResponseVO.fail();
        }
    }

    /**
     * 批量保存逆变器信息
     *
     * @param inverterInfo 逆变器实体
     * @param startValue   起始值
     * @param endValue     结束值
     * @return 批量复制是否成功
     */
    @SaveValidate
    @PostMapping("inverterInfo/saveAll/{startValue}/{endValue}")
    public ResponseVO allSaveInverter(@RequestBody InverterInfo inverterInfo, @PathVariable("startValue") Integer startValue, @PathVariable("endValue") Integer endValue) {
        try {
            // The body is passed along with both path integers, and what range they describe and
            // how the bounds are treated is up to the service. A non-numeric segment is rejected
            // during binding, before this method runs.
            inverterInfoService.addALL(inverterInfo, startValue, endValue);
            return ResponseVO.success();
        } catch (Exception e) {
            e.printStackTrace();
            // This message is the same as the one for a single save, so the log line alone does
            // not show which endpoint failed.
            log.error(" 保存逆变器信息异常");
            // 返回保存失败
            return ResponseVO.fail();
        }
    }

    /**
     * 更新逆变器信息
     *
     * @param inverterInfo 逆变器信息
     * @return 是否更新成功
     */
    @SaveValidate
    @PutMapping("inverterInfo/")
    public ResponseVO updateInverter(@RequestBody InverterInfo inverterInfo) {
        // The update uses the same service save call as creation, so whether a record is replaced
        // or added depends on the body and on the service.
        try {
            // 更新逆变器信息
            inverterInfoService.save(inverterInfo);
            // 返回更新成功
            return ResponseVO.success();
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 更新逆变器信息异常");
            // 返回更新失败
            return ResponseVO.fail();
        }
    }

    /**
     * 删除逆变器
     *
     * @param ids 逆变器ids
     * @return 是否删除成功
     */
    @SaveValidate
    @DeleteMapping("inverterInfo/{ids}")
    public ResponseVO deleteInverter(@PathVariable("ids") String ids) {
        // The ids string is passed exactly as it came from the path, and any parsing of it happens
        // in the service.
        try {
            // 删除逆变器
            inverterInfoService.delete(ids);
            // 返回删除成功
            return ResponseVO.success();
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 删除逆变器异常");
            // 返回删除失败
            return ResponseVO.fail();
        }
    }


}
