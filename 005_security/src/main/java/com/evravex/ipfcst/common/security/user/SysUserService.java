/*
 * Service over the user repository for looking up, saving, listing and deleting users. The login
 * failure handler and the user details service both read users through it, and the failure handler
 * writes lockout state back through save.
 */
package com.evravex.ipfcst.common.security.user;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class SysUserService {

    private static final Logger log = LoggerFactory.getLogger(SysUserService.class);

    @Autowired
    SysUserRepository sysUserRepository;

    @Autowired
    PasswordEncoder passwordEncoder;

    /**
     * 根据用户名查询用户
     */
    public SysUser findByUserName(String username){
        return sysUserRepository.findByUserName(username);
    }


    /**
     * 保存用户
     * A new user's password, or one that differs from the stored one, is stored encoded; the
     * stored hash that the login handlers save back is kept as it is.
     */
    public void save(SysUser user){
        // A null id, or an id not in the table, counts as a new user, so its password is always
        // encoded.
        SysUser stored = user.getId() == null ? null : sysUserRepository.findById(user.getId()).orElse(null);
        // Objects.equals also handles null passwords; a value equal to the stored one is taken to
        // be the hash already.
        if (stored == null || !Objects.equals(stored.getPassWord(), user.getPassWord())) {
            user.setPassWord(passwordEncoder.encode(user.getPassWord()));
        }
        sysUserRepository.save(user);
    }

    /**
     * 所有用户
     */
    public List<SysUser> getAll(){
        return sysUserRepository.findAll();
    }

    /**
     * 删除用户
     */
    public void delete(String ids){
        if(!StringUtils.isEmpty(ids)){
            // Ids are comma-separated: "3,7" deletes 3 then 7. A non-numeric id makes
            // Integer.valueOf throw NumberFormatException after the earlier ids have already been
            // passed to deleteById.
            String[] idArray = ids.split(",");
            if(idArray!=null&&idArray.length>0){
                for(String id : idArray){
                    sysUserRepository.deleteById(Integer.valueOf(id));
                    log.info("删除用户ID为["+id+"]成功！");
                }
            } else {
                sysUserRepository.deleteById(Integer.valueOf(ids));
                log.info("删除用户ID为["+ids+"]成功！");
            }
        }
    }



}
