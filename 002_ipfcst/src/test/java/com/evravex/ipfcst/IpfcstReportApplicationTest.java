package com.evravex.ipfcst;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

/**
 * Starts the whole report program against the test database and asks it, without logging in,
 * for its version, as the monitor does.
 */
class IpfcstReportApplicationTest extends ReportTestSupport {

    @Test
    void reportVersionAnswersTheBuildVersionWithoutLogin() throws Exception {
        Properties buildInfo = PropertiesLoaderUtils.loadProperties(new ClassPathResource("META-INF/build-info.properties"));
        mvc.perform(get("/reportVersion"))
                .andExpect(status().isOk())
                .andExpect(content().string(buildInfo.getProperty("build.version")));
    }
}
