/*
 * MockMvc tests of the whole login flow against the running security chain. They cover token use
 * on a protected endpoint, open paths and the countdown to a lock after wrong passwords. They also
 * check that the lock ends once its time has passed, that a login without a user name is refused,
 * and that a disabled user stays out. The tests depend on the admin user existing at start-up, and
 * they create their own users through SysUserService.
 */
package com.evravex.ipfcst.common.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.json.JSONUtil;

import com.evravex.ipfcst.common.security.user.SysUser;
import com.evravex.ipfcst.common.security.user.SysUserService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

@SpringBootTest
@AutoConfigureMockMvc
class LoginTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    SysUserService sysUserService;

    /**
     * Sends the form fields username and password, which form login reads.
     */
    private MvcResult login(String user, String password) throws Exception {
        return mvc.perform(post("/login").param("username", user).param("password", password)).andReturn();
    }

    /**
     * The failure handler's text comes back in the JSON field "message".
     */
    private String tips(MvcResult result) throws Exception {
        return JSONUtil.parseObj(result.getResponse().getContentAsString()).getStr("message");
    }

    private SysUser user(String name, String status) {
        SysUser user = new SysUser();
        user.setUserName(name);
        // SysUserService.save encodes the password, so the user is read back to get the stored
        // form.
        user.setPassWord("pw-" + name);
        user.setStatus(status);
        sysUserService.save(user);
        return sysUserService.findByUserName(name);
    }

    @Test
    void adminTokenOpensProtectedEndpoint() throws Exception {
        mvc.perform(get("/account")).andExpect(status().isUnauthorized());
        // A token the application did not issue is treated like no token, giving 401.
        mvc.perform(get("/account").header("Authorization", "Bearer x.y.z")).andExpect(status().isUnauthorized());

        // The stored admin password is the BCrypt hash, not the plain text.
        assertThat(sysUserService.findByUserName("admin").getPassWord()).isNotEqualTo("admin");
        MvcResult result = login("admin", "admin");
        assertThat(result.getResponse().getStatus()).isEqualTo(200);
        String token = JSONUtil.parseObj(result.getResponse().getContentAsString()).getStr("data");
        mvc.perform(get("/account").header("Authorization", "Bearer " + token))
                .andExpect(status().isOk()).andExpect(content().string("admin"));
    }

    @Test
    void openPathsNeedNoCredentials() throws Exception {
        mvc.perform(get("/reportVersion")).andExpect(status().isOk());
        // Both paths pass without any credentials.
        mvc.perform(post("/powerStationDataPacker").param("id", "1").param("sign", "0")).andExpect(status().isOk());
    }

    @Test
    void wrongPasswordsLockUntilLockTimePasses() throws Exception {
        SysUser user = user("locker", "0");
        for (int i = 5; i >= 1; i--) {
            // Each wrong password counts down the chances left, from 5 to 1.
            assertThat(tips(login("locker", "bad"))).endsWith("还有" + i + "次机会");
        }
        MvcResult locked = login("locker", "bad");
        // The sixth wrong password locks the user and answers 401. While locked, even the right
        // password is refused.
        assertThat(locked.getResponse().getStatus()).isEqualTo(401);
        assertThat(tips(locked)).isEqualTo("用户锁定，稍后再试");
        assertThat(tips(login("locker", "pw-locker"))).startsWith("用户已锁定");

        user = sysUserService.findByUserName("locker");
        // Moving the lock time back by five minutes plus one second puts it past the lock period,
        // so the right password works again.
        user.setLockTime(user.getLockTime() - 5 * 60 * 1000L - 1000L);
        sysUserService.save(user);
        assertThat(login("locker", "pw-locker").getResponse().getStatus()).isEqualTo(200);
        user = sysUserService.findByUserName("locker");
        assertThat(user.getStatus()).isEqualTo("0");
        // A successful login resets the status to "0" and the failure count to 0.
        assertThat(user.getPwdErrNum()).isZero();
    }

    @Test
    void loginWithoutUserNameIsRefused() throws Exception {
        // With the user name missing, login fails with 401 rather than an error.
        mvc.perform(post("/login").param("password", "admin")).andExpect(status().isUnauthorized());
    }

    @Test
    void disabledUserCannotLogIn() throws Exception {
        user("disabled", "2");
        // Seven wrong passwords neither lock nor enable the user, who keeps status 2. The right
        // password is still refused.
        for (int i = 0; i < 7; i++) {
            login("disabled", "bad");
        }
        assertThat(login("disabled", "pw-disabled").getResponse().getStatus()).isEqualTo(401);
        assertThat(sysUserService.findByUserName("disabled").getStatus()).isEqualTo("2");
    }
}
