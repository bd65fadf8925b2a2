package com.evravex.ipfcst.common.security.authorize;

import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;
import org.springframework.stereotype.Component;

/**
 * Paths the programs call on each other without credentials: the console's open interface,
 * version, wind-tower check and power-limit sign (called by report and monitor), and the report's
 * version (called by monitor); the upload open interface, called by the D5000 system; the live
 * push socket, whose browser handshake can carry no bearer header.
 */
@Component
@Order(1)
public class SystemAuthorizeConfigurerProvider implements AuthorizeConfigurerProvider {
    @Override
    public void confiure(ExpressionUrlAuthorizationConfigurer<HttpSecurity>.ExpressionInterceptUrlRegistry config) {
        config.antMatchers("/consoleOpenInterface/**", "/uploadFileOpenInterface/**", "/consoleVersion", "/windTowerStatusData/isAbnormal",
                "/powerStationDataPacker", "/reportVersion", "/pushSocket/**").permitAll();
    }
}
