/*
 * Records an uploaded receipt against a mall and shop through /api/upreceipt. It sends the image
 * URL, which UpReceiptImg returns as receiptimg_url, along with price and time. The reply is a
 * list of string-keyed maps.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.util.List;
import java.util.Map;

public class UpReceipt extends BaseRestApi<UpReceipt.Request, UpReceipt.Response>{
	private static final String RELATIVE_URL = "/api/upreceipt";
	
	public UpReceipt()
	{
		super(RELATIVE_URL);
	}

	/**
	 * price and time are strings stored as given, with no parsing or formatting, so the caller
	 * must supply them in the form the server reads.
	 */
	public UpReceipt(String token, String upreceiptimg_url, String mall_id, String shop_id, String price, String time) {
		this();
		request.token = token;
		request.upreceiptimg_url = upreceiptimg_url;
		request.mall_id = mall_id;
		request.shop_id = shop_id;
		request.price = price;
		request.time = time;
                
	}

	public static class Request extends BaseRestApi.Request
	{
		private static final long serialVersionUID = 1L;
		public String token;
                public String upreceiptimg_url;
                public String mall_id;
                public String shop_id;
                public String price;
                public String time;

	}
	
	public static class Response extends BaseRestApi.Response<List<Map<String, Object>>>
	{

		private static final long serialVersionUID = 1L;

	}

	
	
}
