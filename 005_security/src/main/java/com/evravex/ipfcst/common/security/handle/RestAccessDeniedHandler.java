/*
 * Access-denied handler that only prints a fixed text to standard output; it sets no status and
 * writes no response body.
 */
package com.evravex.ipfcst.common.security.handle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;
import org.springframework.stereotype.Service;

@Service
public class RestAccessDeniedHandler implements AccessDeniedHandler {

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException e) {
        System.out.println("qunxianbuzu");
    }
}
