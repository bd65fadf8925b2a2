package com.evravex.ipfcst.monitor;

import static org.hamcrest.Matchers.greaterThan;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.hutool.json.JSONUtil;

import com.evravex.ipfcst.monitor.util.JwtTokenUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = {"monitor.username=tester", "monitor.password=secret"})
@AutoConfigureMockMvc
class MonitorTest {

    @Autowired
    MockMvc mvc;

    @DynamicPropertySource
    static void basePath(DynamicPropertyRegistry registry) throws Exception {
        Path base = Files.createTempDirectory("monitor");
        Files.createDirectories(base.resolve("ipfcst-lib"));
        Files.writeString(base.resolve("ipfcst-lib").resolve("version"), "lib-1.2");
        registry.add("monitor.base-path", base::toString);
    }

    private String login(String password) throws Exception {
        return mvc.perform(post("/user/login").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"username\":\"tester\",\"password\":\"" + password + "\"}"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    @Test
    void loginGivesTokenOnlyForConfiguredUser() throws Exception {
        String body = login("secret");
        String token = JSONUtil.parseObj(body).getJSONObject("data").getStr("token");
        assertEquals("tester", JwtTokenUtil.getUsernameFromToken(token));
        assertEquals("", login("wrong"));
        mvc.perform(get("/user/info").param("token", token)).andExpect(jsonPath("$.data.name").value("Super Admin"));
        mvc.perform(get("/user/info").param("token", "forged." + token)).andExpect(jsonPath("$.code").value(1))
                .andExpect(jsonPath("$.msg").value("auth failed!")).andExpect(jsonPath("$.data").doesNotExist());
    }

    @Test
    void hardwareReportsThisMachine() throws Exception {
        mvc.perform(get("/hardware"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.controlStationHardware.cpuCount").value(greaterThan(0)))
                .andExpect(jsonPath("$.controlStationHardware.memoryTotal").value(greaterThan(0L)))
                .andExpect(jsonPath("$.controlStationHardware.system").isNotEmpty())
                .andExpect(jsonPath("$.diskList").isArray());
    }

    @Test
    void versionGivesOwnAndLibVersion() throws Exception {
        mvc.perform(get("/version"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.monitorVersion").value("3.0.0"))
                .andExpect(jsonPath("$.libVersion").value("lib-1.2"))
                .andExpect(jsonPath("$.consoleVersion").exists())
                .andExpect(jsonPath("$.reportVersion").exists());
    }
}
