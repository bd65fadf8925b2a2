/*
 * Builds the menu tree shown to one user. It reads the user's comma-separated menu ids, keeps the
 * stored menus whose url equals the requested one, and splits them into parents (null path) and
 * children (non-null path). It then keeps only the menus whose id appears in the user's list. Each
 * kept parent becomes a map, and its children are the kept child menus whose path equals the
 * parent's itemPath.
 */
package com.evravex.ipfcst.service;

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
     * The list actually holds maps (id, itemPath, title, children, url), not SysMenu objects. Any
     * exception is logged and then thrown again to the caller.
     */
    public List<SysMenu> getMenuFindByUserName(String username, String url){
        List list = new ArrayList<>();
        try{
            //获取前端需要的父级菜单和自己的子菜单
            SysUser user = sysUserService.findByUserName(username);
            // A user with no menu string gets an empty list instead of an error.
            if(user.getMenu() != null){
                String[] menuId = user.getMenu().split(",");
                // Loads every menu and filters in memory on an exact url match.
                List<SysMenu> sysMenuList = sysMenuRepository.findAll().stream().filter(w -> w.getUrl().equals(url)).collect(Collectors.toList());
                List<SysMenu> sysFatherMenuList = sysMenuList.stream().filter(w -> w.getPath() == null).collect(Collectors.toList());
                List<SysMenu> sysChildrenMenuList = sysMenuList.stream().filter(w -> w.getPath() != null).collect(Collectors.toList());
                //成品
                List<SysMenu> fatherList = new ArrayList<>();
                List<SysMenu> childrenList = new ArrayList<>();
                // The output follows the order of ids in the user's string, not repository order.
                // A repeated id adds that menu again, so "3,5,3" lists parent 3 twice.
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
                //拼接MAP
                for (SysMenu father : fatherList) {
                    Map map = new HashMap();
                    List children = new ArrayList();
                    for (SysMenu children1 : childrenList) {
                        // A kept child whose path matches no kept parent never appears. The
                        // children are added as SysMenu objects, not as maps.
                        if(children1.getPath().equals(father.getItemPath())) {
                            children.add(children1);
                        }
                    }
                    map.put("id",father.getId());
                    map.put("itemPath",father.getItemPath());
                    map.put("title",father.getTitle());
                    map.put("children",children);
                    map.put("url",father.getUrl());
                    list.add(map);
                }
            }
        }catch (Exception e){
            log.error("根据用户名查询菜单异常：" + e);
            e.printStackTrace();
            // Wraps any failure, such as an unknown username or a menu with a null url or path, in
            // an unchecked exception that carries the original cause.
            throw new IllegalStateException("根据用户名查询菜单异常", e);
        }
        return list;
    }

}
