/*
 * Declares a service that sends an HTTP request of a named type to a URL and returns the response
 * as text.
 */
package com.evravex.ipfcst.monitor.service;

public interface RequestService {
	String exeRequest(String url,String reqType,String parameter);
}
