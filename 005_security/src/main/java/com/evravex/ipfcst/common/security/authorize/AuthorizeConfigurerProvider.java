/*
 * Contract for beans that each add URL authorization rules to one shared Spring Security registry
 * while HTTP security is being configured.
 */
package com.evravex.ipfcst.common.security.authorize;

import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.ExpressionUrlAuthorizationConfigurer;

public interface AuthorizeConfigurerProvider {

    public void confiure(ExpressionUrlAuthorizationConfigurer<HttpSecurity>.ExpressionInterceptUrlRegistry config);
}
