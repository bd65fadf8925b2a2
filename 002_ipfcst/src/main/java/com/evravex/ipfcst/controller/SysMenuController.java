/*
 * Returns the menu entries for a user name and a URL, as a ResponseVO list produced by
 * SysMenuService. Any exception from the service is caught, printed and logged, and answered with
 * ResponseVO.error carrying no payload.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.SysMenu;
import com.evravex.ipfcst.service.SysMenuService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统菜单
 */
@RestController
@RequestMapping("sysMenu")
public class SysMenuController {

    private static final Logger log = LoggerFactory.getLogger(SysMenuController.class);

    private final SysMenuService sysMenuService;

    @Autowired
    public SysMenuController(SysMenuService sysMenuService) {
        this.sysMenuService = sysMenuService;
    }

    /**
     * Each path variable matches one path segment, so neither user nor url can contain "/" unless
     * it is encoded.
     */
    @GetMapping("/getMenufindByName/{user}/{url}")
    public ResponseVO getMenufindByName(@PathVariable("user") String user, @PathVariable("url") String url)     {
        try {
            // Both values are passed in the order user, url, exactly as received from the path.
            List<SysMenu> menu = sysMenuService.getMenuFindByUserName(user, url);
            return ResponseVO.success(menu);
        } catch (Exception e) {
            // The stack trace goes to standard error. The log line below carries only a fixed
            // message, not the exception.
            e.printStackTrace();
            log.error(" 获取所有用户异常");
            // The client gets the error wrapper with a null payload, so the cause is not sent
            // back.
            return ResponseVO.error(null);
        }


    }


}
