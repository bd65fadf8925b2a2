/*
 * Handles login, user info and logout under /user, checking against the single username and
 * password pair from Property, with one JWT stored in IpfcstCacheManager. Login creates a token
 * only when none is stored, so repeated logins return the same token until logout sets it back to
 * null. Successful replies are JSON objects with code 20000 and a data object.
 */
package com.evravex.ipfcst.monitor.controller;

import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evravex.ipfcst.common.core.util.R;
import com.evravex.ipfcst.monitor.component.IpfcstCacheManager;
import com.evravex.ipfcst.monitor.config.Property;
import com.evravex.ipfcst.monitor.util.JwtTokenUtil;
import com.evravex.ipfcst.monitor.vo.UserVO;

import java.util.HashSet;

import org.springframework.security.core.userdetails.User;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/user")
public class UserController {

    private final Property property;

    private final IpfcstCacheManager ipfcstCacheManager;

    @PostMapping("/login")
    public JSONObject login(@RequestBody UserVO userVO) {
        // A missing field and a mismatched credential both return null instead of a JSON object.
        if (userVO.getUsername() == null || userVO.getPassword() == null) {
            return null;
        } else if (!userVO.getUsername().equals(property.getUsername()) || !userVO.getPassword().equals(property.getPassword())) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 20000);
        if (ipfcstCacheManager.getToken() == null) {
            // Builds a Spring Security User with an empty authority set only to pass the name and
            // password into JwtTokenUtil.generateToken.
            User user = new User(userVO.getUsername(), userVO.getPassword(), new HashSet<>());
            ipfcstCacheManager.setToken(JwtTokenUtil.generateToken(user));
        }
        JSONObject jsonObjectTemp = new JSONObject();
        jsonObjectTemp.put("token", ipfcstCacheManager.getToken());
        jsonObject.put("data", jsonObjectTemp);
        return jsonObject;
    }

    @GetMapping("/info")
    public JSONObject info(String token) {
        // Only a non-blank token is checked; a blank or missing token falls through to the same
        // success reply.
        if (StrUtil.isNotBlank(token)) {
            String username = JwtTokenUtil.getUsernameFromToken(token);
            // If no username can be read from the token, the reply is R.failed converted into a
            // JSON object.
            if (StrUtil.isBlank(username)) {
                return JSONUtil.parseObj(R.failed("auth failed!"));
            }
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 20000);
        JSONObject jsonObjectTemp = new JSONObject();
        // The profile returned is fixed: one admin role, constant introduction, avatar and name,
        // no matter which token is given.
        String[] roles = {"admin"};
        jsonObjectTemp.put("roles", roles);
        jsonObjectTemp.put("introduction", "I am a super administrator");
        jsonObjectTemp.put("avatar", "https://wpimg.wallstcn.com/f778738c-e4f8-4870-b634-56703b4acafe.gif");
        jsonObjectTemp.put("name", "Super Admin");
        jsonObject.put("data", jsonObjectTemp);
        return jsonObject;
    }

    @PostMapping("/logout")
    public JSONObject logout() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", 20000);
        jsonObject.put("data", "success");
        // Clearing the token makes the next login generate a new one.
        ipfcstCacheManager.setToken(null);
        return jsonObject;
    }

    public UserController(Property property, IpfcstCacheManager ipfcstCacheManager) {
        this.property = property;
        this.ipfcstCacheManager = ipfcstCacheManager;
    }
}
