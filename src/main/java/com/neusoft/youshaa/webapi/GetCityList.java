/*
 * Fetches the city list from /api/getcitylist with validity checking off and no request fields of
 * its own; the result wraps a list of CityInfo id and name pairs.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;
import java.util.List;

/**
 * 获取城市列表
 * 
 */
public class GetCityList extends
        BaseRestApi<GetCityList.Request, GetCityList.Response> {
    private static final String RELATIVE_URL = "/api/getcitylist";
    
    public GetCityList() {
        super(RELATIVE_URL);
        setCheckValidity(false);
    }
    
    /**
     * Empty apart from the base fields, so the request sends only what BaseRestApi.Request
     * carries.
     */
    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;
    }
    
    public static class CityInfo implements Serializable{
        /**
         * Shares its name with the city_id field that GetMallList's request sends.
         */
        public String city_id;
        public String city_name;
    }

    public static class CityListResult implements Serializable{
        public List<CityInfo> city_list;
    }
    
    public static class Response extends
    BaseRestApi.Response<CityListResult> {
		private static final long serialVersionUID = 1L;
    }
   
}
