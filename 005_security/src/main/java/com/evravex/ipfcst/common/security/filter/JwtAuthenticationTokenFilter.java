/*
 * Servlet filter that runs once per request and turns a valid bearer token into an authenticated
 * security context. It reads the Authorization header, strips the "Bearer " prefix and asks
 * JwtTokenUtil for the user name. When a name comes back, it sets a token with that name as the
 * principal. The request always continues down the chain, so a bad token simply leaves it
 * unauthenticated.
 */
package com.evravex.ipfcst.common.security.filter;

import com.evravex.ipfcst.common.security.util.JwtTokenUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 令牌过滤器
 * A request that presents "Authorization: Bearer <token>" with a token issued at login runs as
 * that user; the principal is the user name, as SecurityUtil reads it.
 */
public class JwtAuthenticationTokenFilter extends OncePerRequestFilter {

    /**
     * The trailing space is part of the prefix, so the substring that follows is the bare token.
     */
    private static final String TOKEN_PREFIX = "Bearer ";

    private final JwtTokenUtil jwtTokenUtil;

    public JwtAuthenticationTokenFilter(JwtTokenUtil jwtTokenUtil) {
        this.jwtTokenUtil = jwtTokenUtil;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        // A missing header, or one with another scheme, is passed on unauthenticated, and later
        // checks decide whether that is allowed.
        if (header != null && header.startsWith(TOKEN_PREFIX)) {
            // JwtTokenUtil returns null for a token it did not issue, or one that has expired or
            // fails the signature check.
            String username = jwtTokenUtil.getUsername(header.substring(TOKEN_PREFIX.length()));
            if (username != null) {
                SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(username, null,
                        AuthorityUtils.commaSeparatedStringToAuthorityList(username.toUpperCase())));
            }
        }
        chain.doFilter(request, response);
    }
}
