package com.evravex.ipfcst;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Starts the whole report program against the test database and asks it, without logging in,
 * for its version, as the monitor does.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/ipfcst_t002")
@AutoConfigureMockMvc
class IpfcstReportApplicationTest {

    @Autowired
    MockMvc mockMvc;

    @Test
    void reportVersionAnswersTheBuildVersionWithoutLogin() throws Exception {
        Properties buildInfo = PropertiesLoaderUtils.loadProperties(new ClassPathResource("META-INF/build-info.properties"));
        mockMvc.perform(get("/reportVersion"))
                .andExpect(status().isOk())
                .andExpect(content().string(buildInfo.getProperty("build.version")));
    }
}
