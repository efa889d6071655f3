/*
 * Sends a mobile number and a purpose to /api/checkmobile with validity checking at the base
 * default; the response payload is a list of maps.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.util.List;
import java.util.Map;

/**
 * 手机号码有效性检查
 * 
 */
public class CheckMobile extends
        BaseRestApi<CheckMobile.Request, CheckMobile.Response> {
    private static final String RELATIVE_URL = "/api/checkmobile";
    
    public CheckMobile() {
        super(RELATIVE_URL);
    }
    
    /**
     * Both values are copied into the request unchecked; purpose is free text at this level.
     */
    public CheckMobile(String mobile, String purpose) {
    	this();
    	request.mobile = mobile;
    	request.purpose = purpose;
    }
    
    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;
        public String mobile;
	    public String purpose;
    }
    
    public static class Response extends BaseRestApi.Response<List<Map<String, Object>>> {
    	private static final long serialVersionUID = 1L;
    }

}
