/*
 * Static helper that returns the principal of the current thread's Spring Security authentication
 * as a string.
 */
package com.evravex.ipfcst.common.security.util;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * spring security 安全验证 工具类
 */
public final class SecurityUtil {

    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private SecurityUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * 获取当前用户 账号
     */
    public static String getCurrentAccount() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // String.valueOf gives the principal's toString text, or "null" for a null principal.
        return String.valueOf(authentication.getPrincipal());
    }
}
