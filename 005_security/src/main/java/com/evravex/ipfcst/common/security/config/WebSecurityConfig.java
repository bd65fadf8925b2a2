/*
 * Spring Security setup for a stateless REST back end. It provides the BCrypt password encoder and
 * builds one filter chain. In that chain, form login answers through the success and failure
 * handlers. Requests with no identity get 401, and forbidden ones go to the access denied handler.
 * The JWT filter sets the identity for each request before the username and password filter runs.
 * URL rules are added last by the authorize manager, and then the chain is built.
 */
package com.evravex.ipfcst.common.security.config;

import com.evravex.ipfcst.common.security.authorize.SysAuthorizeConfigurerManager;
import com.evravex.ipfcst.common.security.filter.JwtAuthenticationTokenFilter;
import com.evravex.ipfcst.common.security.handle.CustomAuthenticationFailureHandler;
import com.evravex.ipfcst.common.security.handle.CustomAuthenticationSuccessHandler;
import com.evravex.ipfcst.common.security.handle.RestAccessDeniedHandler;
import com.evravex.ipfcst.common.security.util.JwtTokenUtil;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * 安全配置
 * Login: POST /login with form parameters username and password; the reply carries a token that
 * later requests present as "Authorization: Bearer <token>". URL rules come from the
 * AuthorizeConfigurerProvider beans, applied in their @Order.
 */
@Configuration
@EnableWebSecurity
public class WebSecurityConfig {

    @Bean
    public PasswordEncoder passwordEncoder() {
        // BCrypt hashes carry their own salt, so the same password encodes differently each time
        // and matching must go through this encoder.
        return new BCryptPasswordEncoder();
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http, SysAuthorizeConfigurerManager sysAuthorizeConfigurerManager,
                                                   CustomAuthenticationSuccessHandler successHandler, CustomAuthenticationFailureHandler failureHandler,
                                                   RestAccessDeniedHandler accessDeniedHandler, JwtTokenUtil jwtTokenUtil) throws Exception {
        // CSRF protection is off and no session is created, because each request proves its
        // identity with the bearer token, not a cookie.
        http.csrf().disable()
                .sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS)
                .and().formLogin().successHandler(successHandler).failureHandler(failureHandler)
                .and().exceptionHandling().authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED))
                .accessDeniedHandler(accessDeniedHandler)
                .and().addFilterBefore(new JwtAuthenticationTokenFilter(jwtTokenUtil), UsernamePasswordAuthenticationFilter.class);
        // URL rules are applied after the other settings and before build, which turns the
        // HttpSecurity into the chain.
        sysAuthorizeConfigurerManager.configure(http.authorizeRequests());
        return http.build();
    }
}
