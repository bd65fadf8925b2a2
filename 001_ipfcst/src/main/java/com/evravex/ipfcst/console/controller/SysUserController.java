/*
 * Maps user management under sysUser/ with no class-level prefix: list, create, update and delete,
 * each one call on SysUserService. Create and update both call save, so the service decides
 * between insert and update, and the two differ only in HTTP method and success message. Every
 * handler catches exceptions, prints them, logs a fixed message and returns a failure result
 * instead of an HTTP error status.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.security.user.SysUser;
import com.evravex.ipfcst.common.security.user.SysUserService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SysUserController {
    private static final Logger log = LoggerFactory.getLogger(SysUserController.class);
    private final SysUserService sysUserService;

    @Autowired
    public SysUserController(SysUserService sysUserService) {
        this.sysUserService = sysUserService;
    }

    @GetMapping("sysUser/")
    public ResponseVO getAll() {
        try {
            List<SysUser> ps = sysUserService.getAll();
            return ResponseVO.success(ps);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 获取所有用户异常");
            return ResponseVO.error(null);
        }
    }

    @PostMapping("sysUser/")
    public ResponseVO save(@RequestBody SysUser sysUser) {
        try {
            sysUserService.save(sysUser);
            return ResponseVO.success("保存成功");
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 保存用户信息异常");
            return ResponseVO.fail(" 保存用户信息异常");
        }
    }

    @PutMapping("sysUser/")
    public ResponseVO update(@RequestBody SysUser sysUser) {
        try {
            sysUserService.save(sysUser);
            return ResponseVO.success("修改成功");
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 更新用户信息异常");
            // Unlike the save handler, this failure result carries no message.
            return ResponseVO.fail();
        }
    }

    @DeleteMapping("sysUser/{ids}")
    public ResponseVO delete(@PathVariable("ids") String ids) {
        try {
            sysUserService.delete(ids);
            return ResponseVO.success("删除成功");
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 删除用户信息异常");
            return ResponseVO.fail("删除用户信息异常");
        }
    }

}
