/*
 * Runs every authorization provider bean against the same registry, one after another, in the
 * order Spring sorts the injected list by @Order.
 */
package com.evravex.ipfcst.common.security.authorize;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;
import org.springframework.stereotype.Component;

@Component
public class SysAuthorizeConfigurerManager {

    @Autowired
    List<AuthorizeConfigurerProvider> authorizeConfigurerProviders;

    public void configure(ExpressionUrlAuthorizationConfigurer<HttpSecurity>.ExpressionInterceptUrlRegistry config){

        // Rules are matched in the order they were registered, so the first provider to cover a
        // path decides its access.
        for (AuthorizeConfigurerProvider provider:authorizeConfigurerProviders) {
            provider.confiure(config);
        }
    }
}
