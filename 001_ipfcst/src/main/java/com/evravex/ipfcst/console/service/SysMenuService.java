/*
 * Turns flat menu rows into a two-level tree returned as maps with id, itemPath, title, children
 * and url keys, though the signatures declare List<SysMenu>. A row with a null path is a top-level
 * menu, and a row is a child of the top-level menu whose itemPath equals its path. getAllMenu
 * builds the full tree; getMenuFindByUserName keeps only menus whose ids appear in the user's
 * comma-separated menu string and whose url equals the requested one.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.SysMenu;
import com.evravex.ipfcst.common.data.repository.SysMenuRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.common.security.user.SysUser;
import com.evravex.ipfcst.common.security.user.SysUserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统菜单
 */
@Service
public class SysMenuService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(SysMenuService.class);

    private final SysMenuRepository sysMenuRepository;

    private final SysUserService sysUserService;

    @Autowired
    public SysMenuService(SysMenuRepository sysMenuRepository, SysUserService sysUserService) {
        this.sysMenuRepository = sysMenuRepository;
        this.sysUserService = sysUserService;
    }

    /**
     * 获取所有菜单(管理员专用)
     *
     * @return 菜单结果
     */
    public List<SysMenu> getAllMenu() {
        List list = new ArrayList();
        try {
            List<SysMenu> allSysMenu = sysMenuRepository.findAll();
            List<SysMenu> fatherSysMenu = allSysMenu.stream().filter(w -> w.getPath() == null).collect(Collectors.toList());
            for (SysMenu sysMenu : fatherSysMenu) {
                List itemSysMenu = new ArrayList();
                Map map = new HashMap();
                // 菜单37不加载子菜单
                if (sysMenu.getId() != 37) {
                    for (SysMenu sysMenu1 : allSysMenu) {
                        // Calls equals on the parent's itemPath, so a top-level menu with a null
                        // itemPath throws; the catch only logs, leaving the maps built before that
                        // row as the result.
                        if (sysMenu.getItemPath().equals(sysMenu1.getPath())) {
                            itemSysMenu.add(sysMenu1);
                        }
                    }
                }
                map.put("id", sysMenu.getId());
                map.put("itemPath", sysMenu.getItemPath());
                map.put("title", sysMenu.getTitle());
                map.put("children", itemSysMenu);
                map.put("url", sysMenu.getUrl());
                list.add(map);
            }
        } catch (Exception e) {
            log.error("菜单查询异常：" + e);
        }
        return list;
    }

    /**
     * 根据用户名查询菜单
     *
     * @param username 用户名
     * @param url      url
     * @return 菜单
     */
    public List<SysMenu> getMenuFindByUserName(String username, String url) {
        List list = new ArrayList();
        try {
            SysUser user = sysUserService.findByUserName(username);
            // A user whose menu string is null gets an empty list.
            if (user.getMenu() != null) {
                // Ids are compared as untrimmed strings, so "3,7" selects menus 3 and 7 but "3, 7"
                // selects only 3, and a repeated id adds the menu twice.
                String[] menuId = user.getMenu().split(",");
                // Every menu needs a non-null url, since equals is called on it; a null url throws
                // and surfaces as the IllegalStateException below.
                List<SysMenu> sysMenuList = sysMenuRepository.findAll().stream().filter(w -> w.getUrl().equals(url)).collect(Collectors.toList());
                List<SysMenu> sysFatherMenuList = sysMenuList.stream().filter(w -> w.getPath() == null).collect(Collectors.toList());
                List<SysMenu> sysChildrenMenuList = sysMenuList.stream().filter(w -> w.getPath() != null).collect(Collectors.toList());
                List<SysMenu> fatherList = new ArrayList<>();
                List<SysMenu> childrenList = new ArrayList<>();
                // Looping over the user's ids on the outside makes parents come out in the order
                // the ids are listed, not in table order.
                for (String str : menuId) {
                    for (SysMenu sysMenu : sysFatherMenuList) {
                        if (sysMenu.getId().toString().equals(str)) {
                            fatherList.add(sysMenu);
                        }
                    }
                    for (SysMenu sysChildrenMenu : sysChildrenMenuList) {
                        if (sysChildrenMenu.getId().toString().equals(str)) {
                            childrenList.add(sysChildrenMenu);
                        }
                    }
                }
                for (SysMenu father : fatherList) {
                    Map map = new HashMap();
                    List children = new ArrayList();
                    for (SysMenu children1 : childrenList) {
                        // Example: with menu string "3,7,12", parent 3 having itemPath "sys" and
                        // child 7 having path "sys", the result holds one map for 3 with children
                        // [7]; child 12 is dropped unless its parent's id is also listed.
                        if (children1.getPath().equals(father.getItemPath())) {
                            children.add(children1);
                        }
                    }
                    map.put("id", father.getId());
                    map.put("itemPath", father.getItemPath());
                    map.put("title", father.getTitle());
                    map.put("children", children);
                    map.put("url", father.getUrl());
                    list.add(map);
                }
            }
        } catch (Exception e) {
            log.error("根据用户名查询菜单异常：" + e);
            // Unlike getAllMenu, failures here are logged and then rethrown.
            throw new IllegalStateException("根据用户名查询菜单异常", e);
        }
        return list;
    }


}
