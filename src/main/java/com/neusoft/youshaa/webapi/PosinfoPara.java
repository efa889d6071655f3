/*
 * Sends the client token, user id and coordinates as strings to /api/posinfo_para, with
 * client_type fixed to "2" and validity checking off. The result holds an isactive flag, one city
 * and mall pair in PosinfoList, and unreadmsg as a string.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

/**
 * 获取Posinfo参数
 * 
 */
public class PosinfoPara extends
        BaseRestApi<PosinfoPara.Request, PosinfoPara.Response> {
    private static final String RELATIVE_URL = "/api/posinfo_para";
    
    public PosinfoPara() {
        super(RELATIVE_URL);
        setCheckValidity(false);
        request.client_type="2";
    }
    
    /**
     * Longitude comes before latitude; both are plain strings, so swapping them goes unnoticed at
     * compile time.
     */
    public PosinfoPara(String client_token, String user_id, String lng, String lat) {
    	this();
    	request.client_token = client_token;
    	request.user_id = user_id;
    	request.lng = lng;
    	request.lat = lat;
    }
    
    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;
	    public String client_token;
	    public String user_id;
	    public String lng;
	    public String lat;
	    public String client_type; 
    }
    
    /**
     * Despite its name, this holds a single city and mall pair, not a list.
     */
    public static class PosinfoList implements Serializable{
        public String city_id;
        public String city_name;
        public String mall_id;
        public String mall_name;
    }
    
    public static class PosinfoParaResult implements Serializable{
    	/**
    	 * A boxed Boolean can be null, so unboxing it into a boolean needs a null check first.
    	 */
    	public Boolean isactive;
        public PosinfoList posinfolist;
        /**
         * Kept as a string, so callers must parse it before doing any arithmetic.
         */
        public String unreadmsg;
    }
    
    public static class Response extends BaseRestApi.Response<PosinfoParaResult> {
    	private static final long serialVersionUID = 1L;
    }

}
