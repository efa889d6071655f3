/*
 * Fetches the user's QR code through /api/userqrcode, sending only the session token. The reply
 * carries the QR image's URL.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

public class UserQrcode extends BaseRestApi<UserQrcode.Request, UserQrcode.Response>{
	private static final String RELATIVE_URL = "/api/userqrcode";
	
	public UserQrcode()
	{
		super(RELATIVE_URL);
	}

	/**
	 * The token is the only value sent; validity checking keeps its base-class setting.
	 */
	public UserQrcode(String token) {
		this();
		request.token = token;
                
	}

	public static class Request extends BaseRestApi.Request
	{
		private static final long serialVersionUID = 1L;
		public String token;
                
                
	}
	
	public static class Response extends BaseRestApi.Response<UserQrcodeResult>
	{

		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Payload whose qrcode_url is the address of the QR image for the caller to load.
	 */
	public static class UserQrcodeResult implements Serializable {

                public String qrcode_url;
	
	
	}
}
