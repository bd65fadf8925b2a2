package com.evravex.ipfcst.common.security.user;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 初始用户
 * On a start with an empty user table the user admin (password admin) is created, so that a fresh
 * database can be logged into; further users are added through /sysUser/.
 */
@Component
public class SysUserInit implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(SysUserInit.class);

    private final SysUserService sysUserService;

    public SysUserInit(SysUserService sysUserService) {
        this.sysUserService = sysUserService;
    }

    @Override
    public void run(ApplicationArguments args) {
        if (sysUserService.getAll().isEmpty()) {
            SysUser admin = new SysUser();
            admin.setUserName("admin");
            admin.setPassWord("admin");
            sysUserService.save(admin);
            log.info("用户表为空，已创建初始用户admin");
        }
    }
}
