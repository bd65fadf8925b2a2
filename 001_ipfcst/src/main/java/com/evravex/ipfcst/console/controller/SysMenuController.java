/*
 * Serves menus through two read-only GET endpoints that pass straight through to SysMenuService:
 * one returns all menus, the other the menus matching a user name and a URL value. On failure each
 * prints the stack trace, logs a fixed message and returns ResponseVO.error(null), so the caller
 * gets no detail.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.SysMenu;
import com.evravex.ipfcst.console.service.SysMenuService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("sysMenu")
public class SysMenuController {
    private static final Logger log = LoggerFactory.getLogger(SysMenuController.class);
    private final SysMenuService sysMenuService;

    @Autowired
    public SysMenuController(SysMenuService sysMenuService) {
        this.sysMenuService = sysMenuService;
    }

    @GetMapping
    public ResponseVO getAll() {
        try {
            List<SysMenu> menu = sysMenuService.getAllMenu();
            return ResponseVO.success(menu);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 获取所有用户异常");
            return ResponseVO.error(null);
        }
    }

    /**
     * user and url each bind to a single path segment, so a url containing '/' does not match this
     * route unencoded; the service decides how the two values filter the menus.
     */
    @GetMapping("/getMenufindByName/{user}/{url}")
    public ResponseVO getMenufindByName(@PathVariable("user") String user,@PathVariable("url") String url) {
        try {
            List<SysMenu> menu = sysMenuService.getMenuFindByUserName(user,url);
            return ResponseVO.success(menu);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 获取所有用户异常");
            return ResponseVO.error(null);
        }
    }


}
