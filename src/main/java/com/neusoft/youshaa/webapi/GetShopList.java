/*
 * Fetches the shops of one mall from /api/getshoplist with validity checking off; the request
 * carries mall_id, and the result wraps a list of ShopInfo id and name pairs, the same shape as
 * the city and mall lists.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;
import java.util.List;

/**
 * 获取店铺列表
 * 
 */
public class GetShopList extends
        BaseRestApi<GetShopList.Request, GetShopList.Response> {
    private static final String RELATIVE_URL = "/api/getshoplist";
    
    public GetShopList() {
        super(RELATIVE_URL);
        setCheckValidity(false);
    }
   
    /**
     * mall_id is expected to come from a GetMallList MallInfo, though nothing here enforces that.
     */
    public GetShopList(String mall_id) {
    	// Runs first so the URL and the disabled check are set before mall_id is stored.
    	this();
    	request.mall_id = mall_id;
    }
    
    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;
	    public String mall_id;
    }
    
    public static class ShopInfo implements Serializable{
        public String shop_id;
        public String shop_name;
    }

    /**
     * The list sits under the key shop_list inside the response payload rather than being the
     * payload itself.
     */
    public static class ShopListResult implements Serializable{
        public List<ShopInfo> shop_list;
    }
    
    public static class Response extends
    BaseRestApi.Response<ShopListResult> {
		private static final long serialVersionUID = 1L;
    }
   
}
