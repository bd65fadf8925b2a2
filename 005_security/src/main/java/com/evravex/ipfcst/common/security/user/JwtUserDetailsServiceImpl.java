/*
 * Builds the UserDetails that Spring Security checks the submitted password against. When the user
 * is missing, has status "2", or has status "1" and was locked less than five minutes ago, the
 * stored hash is replaced by the hash of a random UUID. The check then fails and the failure
 * handler runs. Each user gets one authority, the upper-cased username.
 */
package com.evravex.ipfcst.common.security.user;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * 验证服务
 */
@Service
public class JwtUserDetailsServiceImpl implements UserDetailsService
{
    private static final Logger log = LoggerFactory.getLogger(JwtUserDetailsServiceImpl.class);

    @Autowired
    PasswordEncoder passwordEncoder;

    @Autowired
    SysUserService sysUserService;

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        // 这里需要使用User实现UserDetails
        User user = null;
        String password = null;

        // 通过username查出密码，与输入的不符合，就会报错
        // 用户不存在、锁定中或被禁用时使用随机密码，使认证必然失败
        SysUser sysUser = sysUserService.findByUserName(username);
        if(sysUser==null){
            password = passwordEncoder.encode(UUID.randomUUID().toString());
        }else{
            password = sysUser.getPassWord();
            if(sysUser.getStatus().equals("1")){
                // The window is 300000 ms: a lock set 240 s ago gives 240000 < 300000, so the user
                // is still blocked. After five minutes the stored hash is used again, even while
                // status stays "1".
                if(System.currentTimeMillis()-sysUser.getLockTime()<5*60*1000L)
                    password = passwordEncoder.encode(UUID.randomUUID().toString());
            }
            if(sysUser.getStatus().equals("2")){
                password = passwordEncoder.encode(UUID.randomUUID().toString());
            }
        }

        // commaSeparatedStringToAuthorityList splits on commas, so "admin" becomes the single
        // authority ADMIN.
        user = new User(username, password, AuthorityUtils.commaSeparatedStringToAuthorityList(username.toUpperCase()));

        return user;
    }
}
