/*
 * Login success handler for form login. It loads the user by the authenticated name, sets the
 * failure count to 0 and the status to "0", and saves the user. It then writes a JSON ResponseVO
 * whose data is a newly issued token. Because of the reset, a user whose lock has expired is
 * normal again after a correct login.
 */
package com.evravex.ipfcst.common.security.handle;

import cn.hutool.json.JSONUtil;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.security.user.SysUser;
import com.evravex.ipfcst.common.security.user.SysUserService;
import com.evravex.ipfcst.common.security.util.JwtTokenUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

/**
 * 登录成功处理
 * Clears the user's failure count and lock, and answers with the token as ResponseVO data.
 */
@Component("customAuthenticationSuccessHandler")
public class CustomAuthenticationSuccessHandler implements AuthenticationSuccessHandler {

    @Autowired
    SysUserService sysUserService;

    @Autowired
    JwtTokenUtil jwtTokenUtil;

    @Override
    public void onAuthenticationSuccess(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Authentication authentication) throws IOException {
        String username = authentication.getName();
        // The name comes from the authentication that just succeeded, so the user row is expected
        // to exist.
        SysUser user = sysUserService.findByUserName(username);
        user.setPwdErrNum(0);
        // Status "0" means normal in SysUser, so this also clears any earlier lock.
        user.setStatus("0");
        sysUserService.save(user);
        httpServletResponse.addHeader("Access-Control-Allow-Origin", "*");
        httpServletResponse.setContentType("application/json;charset=UTF-8");
        // Issuing the token also stores it in JwtTokenUtil's cache, and only cached tokens pass
        // the filter. Callers read the token from the "data" field.
        httpServletResponse.getWriter().write(JSONUtil.toJsonStr(ResponseVO.success(jwtTokenUtil.generateToken(username))));
    }
}
