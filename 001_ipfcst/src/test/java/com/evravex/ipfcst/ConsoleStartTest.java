/*
 * Boots the full context through ConsoleTestSupport and checks three answers. The version endpoint
 * must be open and non-empty. The tunnel list must return 401 without a token, and 200 with code 1
 * when given the bearer header from login().
 */
package com.evravex.ipfcst;

import org.junit.jupiter.api.Test;

import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.emptyString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The console starts on an empty database; its version is open, its lists need a login.
 */
class ConsoleStartTest extends ConsoleTestSupport {

    @Test
    void startsAndAnswers() throws Exception {
        mvc.perform(get("/consoleVersion")).andExpect(status().isOk()).andExpect(content().string(not(emptyString())));
        // No Authorization header is sent, so the request must be refused outright.
        mvc.perform(get("/TunnelInfo/getAllTunnel")).andExpect(status().isUnauthorized());
        mvc.perform(get("/TunnelInfo/getAllTunnel").header("Authorization", login()))
                .andExpect(status().isOk()).andExpect(jsonPath("$.code").value(1));
    }
}
