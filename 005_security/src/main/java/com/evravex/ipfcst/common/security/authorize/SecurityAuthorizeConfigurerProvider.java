/*
 * Requires authentication for any request that no earlier rule matched.
 */
package com.evravex.ipfcst.common.security.authorize;

import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;
import org.springframework.stereotype.Component;

@Component
@Order(Integer.MAX_VALUE)
public class SecurityAuthorizeConfigurerProvider implements AuthorizeConfigurerProvider {
    @Override
    public void confiure(ExpressionUrlAuthorizationConfigurer<HttpSecurity>.ExpressionInterceptUrlRegistry config) {
        config.anyRequest().authenticated();
    }
}
