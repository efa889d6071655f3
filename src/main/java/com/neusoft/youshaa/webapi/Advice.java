/*
 * Builds the feedback request for /api/advice, carrying the advice text, contact and client token,
 * with client_type fixed to "2", validity checking turned off and a list of maps as the response
 * payload.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.util.List;
import java.util.Map;

/**
 * 意见反馈
 * 
 */
public class Advice extends
        BaseRestApi<Advice.Request, Advice.Response> {
    private static final String RELATIVE_URL = "/api/advice";
    
    public Advice() {
        super(RELATIVE_URL);
        setCheckValidity(false);
        // Preset in the no-arg constructor, so both constructors send client_type "2" and callers
        // cannot pass another value.
        request.client_type="2";
    }
    
    public Advice(String advice, String contact, String client_token) {
    	// Chaining to this() sets the URL, the check flag and client_type before the caller's
    	// fields are filled.
    	this();
    	request.advice = advice;
    	request.contact = contact;
    	request.client_token = client_token;
    }
    
    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;
        public String advice;
	    public String contact;
	    public String client_token;
	    public String client_type; 
    }
    
    public static class Response extends BaseRestApi.Response<List<Map<String, Object>>> {
    	private static final long serialVersionUID = 1L;
    }

}
