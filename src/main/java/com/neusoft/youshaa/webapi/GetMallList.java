/*
 * Fetches the malls for a city from /api/getmalllist with validity checking off; the request
 * carries city_id, and the result wraps a list of MallInfo id and name pairs.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;
import java.util.List;

/**
 * 获取商场信息
 * 
 */
public class GetMallList extends
        BaseRestApi<GetMallList.Request, GetMallList.Response> {
    private static final String RELATIVE_URL = "/api/getmalllist";
    
    /**
     * The no-arg constructor leaves city_id null, so the request goes out without it unless the
     * field is set later.
     */
    public GetMallList() {
        super(RELATIVE_URL);
        setCheckValidity(false);
    }
   
    public GetMallList(String city_id) {
    	this();
    	// Set after this(), so the URL and the check flag are already in place.
    	request.city_id = city_id;
    }
    
    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;
	    public String city_id;
    }
    
    public static class MallInfo implements Serializable{
        public String mall_id;
        public String mall_name;
    }

    public static class MallListResult implements Serializable{
        public List<MallInfo> mall_list;
    }
    
    public static class Response extends
    BaseRestApi.Response<MallListResult> {
		private static final long serialVersionUID = 1L;
    }
   
}
