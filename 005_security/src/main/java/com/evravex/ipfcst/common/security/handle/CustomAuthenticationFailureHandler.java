/*
 * Turns a failed login into a 401 JSON reply with a message, and keeps the lockout state that the
 * user details service reads. It loads the user named by the username request parameter. Status
 * "1" is a five-minute lock counted from lockTime, status "2" is left as it is, and any other
 * status counts failures, locking on the failure after five have been counted. Changes are written
 * back through SysUserService.save.
 */
package com.evravex.ipfcst.common.security.handle;

import cn.hutool.json.JSONUtil;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.security.user.SysUser;
import com.evravex.ipfcst.common.security.user.SysUserService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.stereotype.Component;

@Component("customAuthenticationFailureHandler")
public class CustomAuthenticationFailureHandler extends SimpleUrlAuthenticationFailureHandler {


    @Autowired
    SysUserService sysUserService;


    @Override
    public void onAuthenticationFailure(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, AuthenticationException e) throws IOException, ServletException {
        String username = httpServletRequest.getParameter("username");
        String errorTips = "";
        SysUser user = sysUserService.findByUserName(username);
        if(!"admin".equals(username)&&!"consumer".equals(username)){
            errorTips = "用户名或密码不正常";

        }else{
            errorTips = "用户名或密码不正常";
        }
        if(user==null){
            errorTips = "用户名或密码不正常";

        }else{
            if(user.getStatus().equals("1")){
                // Seconds of lock left are lockTime plus 300000 ms minus now; for example, a lock
                // set 120 s ago gives (300000 - 120000) / 1000 = 180.
                Long xz =  (user.getLockTime()+5*60*1000L-System.currentTimeMillis())/1000L;
                // Once the lock has expired, the user is unlocked and this failure counts as the
                // first of a new round.
                if(xz<0L){
                    user.setStatus("0");
                    user.setPwdErrNum(1);
                    errorTips = "用户名或密码不正常，还有4次机会";
                    // The password field is unchanged, so save keeps the stored hash instead of
                    // encoding it again.
                    sysUserService.save(user);
                }else{
                    errorTips = "用户已锁定,请隔"+xz+"秒再登录";
                }
            }else if(!user.getStatus().equals("2")){
                int errCount = 5;
                int errNum = user.getPwdErrNum();
                // errNum counts past failures: 0 shows five chances and stores 1, and a stored 5
                // makes the next failure lock.
                if(errNum< errCount){
                    errorTips =  "用户名或密码不正常，还有"+(errCount-errNum)+"次机会";
                    errNum++;
                    user.setPwdErrNum(errNum);
                    sysUserService.save(user);
                }else{
                    // Locking resets the count and stamps lockTime, which starts the five-minute
                    // window that both this handler and the user details service check.
                    errorTips = "用户锁定，稍后再试";
                    user.setPwdErrNum(0);
                    user.setStatus("1");
                    user.setLockTime(System.currentTimeMillis());
                    sysUserService.save(user);
                }
            }
        }
        httpServletResponse.addHeader("Access-Control-Allow-Origin", "*");
        httpServletResponse.setContentType("application/json;charset=UTF-8");
        httpServletResponse.setStatus(HttpStatus.UNAUTHORIZED.value());
        httpServletResponse.getWriter().write(JSONUtil.toJsonStr(ResponseVO.fail(errorTips)));
    }




}
