package com.evravex.ipfcst.common.security.util;

import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.TimedCache;
import cn.hutool.core.util.RandomUtil;

import com.evravex.ipfcst.common.core.integration.constant.CacheConstant;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;

import org.springframework.stereotype.Component;

/**
 * 令牌工具
 * Issues the JWT handed out at login and checks the one a request presents. The signing key is
 * made at start-up and kept under CacheConstant.TOKEN_KEY; each issued token is kept under
 * CacheConstant.TOKEN_DETAILS with its user name until it expires. Both live in memory, so a
 * restart asks users to log in again.
 */
@Component
public class JwtTokenUtil {

    /**
     * 令牌有效期 12小时
     */
    private static final long EXPIRATION = 12 * 60 * 60 * 1000L;

    private final TimedCache<String, Object> tokenCache = CacheUtil.newTimedCache(EXPIRATION);

    public JwtTokenUtil() {
        tokenCache.put(CacheConstant.TOKEN_KEY, RandomUtil.randomBytes(64), 0);
    }

    /**
     * 生成令牌
     */
    public String generateToken(String username) {
        long now = System.currentTimeMillis();
        String token = Jwts.builder()
                .setSubject(username)
                .setIssuedAt(new Date(now))
                .setExpiration(new Date(now + EXPIRATION))
                .signWith(SignatureAlgorithm.HS512, key())
                .compact();
        tokenCache.put(CacheConstant.TOKEN_DETAILS + token, username);
        return token;
    }

    /**
     * 校验令牌，返回用户名；令牌无效、过期或未签发时返回null
     */
    public String getUsername(String token) {
        if (tokenCache.get(CacheConstant.TOKEN_DETAILS + token, false) == null) {
            return null;
        }
        try {
            return Jwts.parser().setSigningKey(key()).parseClaimsJws(token).getBody().getSubject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] key() {
        return (byte[]) tokenCache.get(CacheConstant.TOKEN_KEY, false);
    }
}
