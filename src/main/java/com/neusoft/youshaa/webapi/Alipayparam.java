/*
 * Requests the Alipay parameters for one order from /api/alipayparam. Unlike Advice, it leaves
 * validity checking at the base default and takes client_type from the caller. The result carries
 * a single string in AlipayInfo.param.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

/**
 * 获取alipay参数
 * 
 */
public class Alipayparam extends
        BaseRestApi<Alipayparam.Request, Alipayparam.Response> {
    private static final String RELATIVE_URL = "/api/alipayparam";
    
    public Alipayparam() {
        super(RELATIVE_URL);
    }
    
    public Alipayparam(String order_no, String client_version, String client_type) {
    	// this() runs first so the base class is built with the URL before the request fields are
    	// set.
    	this();
    	request.order_no = order_no;
    	request.client_version = client_version;
    	request.client_type = client_type;
    }
    
    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;
        public String order_no;
	    public String client_version;
	    public String client_type;
    }
    
    /**
     * Response payload; param arrives as one opaque string and nothing here parses it.
     */
    public static class AlipayInfo implements Serializable{
        public String param;
    }
    
    public static class Response extends BaseRestApi.Response<AlipayInfo> {
    	private static final long serialVersionUID = 1L;
    }

}
