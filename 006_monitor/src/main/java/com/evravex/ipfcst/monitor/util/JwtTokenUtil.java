package com.evravex.ipfcst.monitor.util;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.SecureRandom;
import java.util.Date;

import org.springframework.security.core.userdetails.User;

/**
 * Signs and reads the monitor's login token. The token is kept only in memory until logout, so
 * the signing key is made anew at every start.
 */
public class JwtTokenUtil {

    private static final byte[] SECRET = new byte[64];

    static {
        new SecureRandom().nextBytes(SECRET);
    }

    public static String generateToken(User user) {
        return Jwts.builder()
                .setSubject(user.getUsername())
                .setIssuedAt(new Date())
                .signWith(SignatureAlgorithm.HS512, SECRET)
                .compact();
    }

    /**
     * Returns null when the token is not one this monitor signed.
     */
    public static String getUsernameFromToken(String token) {
        try {
            return Jwts.parser().setSigningKey(SECRET).parseClaimsJws(token).getBody().getSubject();
        } catch (Exception e) {
            return null;
        }
    }
}
