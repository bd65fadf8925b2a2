package com.evravex.ipfcst;

import com.jayway.jsonpath.JsonPath;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The console's whole context on MariaDB (database ipfcst_t001), driven over its HTTP API as a user would.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class ConsoleTestSupport {

    @Autowired
    protected MockMvc mvc;

    /** Logs in as the user the console creates on an empty database and returns the bearer header value. */
    protected String login() throws Exception {
        String body = mvc.perform(post("/login").param("username", "admin").param("password", "admin"))
                .andReturn().getResponse().getContentAsString();
        return "Bearer " + JsonPath.read(body, "$.data");
    }
}
