package com.evravex.ipfcst.common.security;

import com.evravex.ipfcst.common.security.util.SecurityUtil;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Test-only program: 005's beans as an application loads them, with one protected endpoint and
 * two of the paths the programs call on each other without credentials.
 */
@SpringBootApplication
@RestController
public class SecurityTestApplication {

    @GetMapping("/account")
    public String account() {
        return SecurityUtil.getCurrentAccount();
    }

    @GetMapping("/reportVersion")
    public String reportVersion() {
        return "1.0";
    }

    @PostMapping("/powerStationDataPacker")
    public String powerStationDataPacker() {
        return "ok";
    }
}
