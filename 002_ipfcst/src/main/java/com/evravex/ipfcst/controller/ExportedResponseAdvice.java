package com.evravex.ipfcst.controller;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * The exports stream their file into the response and then return a ResponseVO. Spring refuses to
 * write that value in the file's content type; the file is already sent by then, so the refusal is
 * dropped instead of turning a finished download into a server error.
 */
@RestControllerAdvice
public class ExportedResponseAdvice {

    @ExceptionHandler(HttpMessageNotWritableException.class)
    public void afterExport(HttpMessageNotWritableException e, HttpServletResponse response) {
        if (!response.isCommitted()) {
            throw e;
        }
    }
}
