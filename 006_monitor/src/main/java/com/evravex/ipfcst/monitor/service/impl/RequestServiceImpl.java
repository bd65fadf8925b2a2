/*
 * Sends one HTTP request through Hutool's HttpRequest and returns the response body as a string.
 * The type string chooses the method, and a non-blank parameter becomes the request body.
 */
package com.evravex.ipfcst.monitor.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.Method;

import com.evravex.ipfcst.monitor.service.RequestService;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 请求服务实现
 */
@Service
public class RequestServiceImpl implements RequestService {
	
	/**
	 * 执行请求
	 * 
	 * @param url 请求地址
	 * @param reqType 请求方式
	 * @param parameter 请求体
	 * @return 响应内容，不支持的请求方式返回null
	 */
	@Override
	public String exeRequest(String url, String reqType, String parameter) {
		HttpRequest reqObj = null; 
		// Matching is exact and case-sensitive against the enum names, so "get" returns null
		// without sending anything, and a null type throws NullPointerException.
		if (reqType.equals(Method.GET.toString())) { //get请求
			reqObj = HttpRequest.get(url);
		} else if (reqType.equals(Method.POST.toString())) { //post请求
			reqObj = HttpRequest.post(url);
		} else if (reqType.equals(Method.PUT.toString())) { //put请求
			reqObj = HttpRequest.put(url);
		} else if(reqType.equals(Method.DELETE.toString())){ //DELETE请求
			reqObj = HttpRequest.delete(url);
		}else{
			return null;
		}
		
		if(StringUtils.isNotBlank(parameter)){
			reqObj.body(parameter);
		}
		// Query parameters are encoded only when the URL contains a question mark.
		if(StrUtil.contains(url, '?')) reqObj.setEncodeUrlParams(true);
		
		HttpResponse response = reqObj.execute();
		return response.body();
	}
}
