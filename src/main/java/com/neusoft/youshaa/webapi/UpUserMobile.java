/*
 * Moves the account to a new mobile number through /api/upusermobile. It sends the session token,
 * password, new number, verification code and client_token, with client_type fixed to "2" in the
 * no-argument constructor. The reply returns a token and user info.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

/**
 * 换绑定手机号接口
 *
 */
public class UpUserMobile extends BaseRestApi<UpUserMobile.Request, UpUserMobile.Response>{
	private static final String RELATIVE_URL = "/api/upusermobile";
	
	public UpUserMobile()
	{
		super(RELATIVE_URL);
		request.client_type = "2";
	}

	/**
	 * Chains to the no-argument constructor first so client_type is already set. The password is
	 * stored exactly as passed in, with no stringToMD5 step.
	 */
	public UpUserMobile(String token, String password, String newmobile, String code, String client_token) {
		this();
		request.token = token;
        request.password = password;
        request.newmobile = newmobile;
        request.code = code;
        request.client_token = client_token;
	}

	public static class Request extends BaseRestApi.Request
	{
		private static final long serialVersionUID = 1L;
        public String token;
        public String password;
        public String newmobile;
        public String code;
        public String client_type;
        public String client_token;
	}
	
	public static class Response extends BaseRestApi.Response<UpUserMobileResponse>
	{

		private static final long serialVersionUID = 1L;
	}

	/**
	 * Payload holding the token and user info returned for the account.
	 */
	public static class UpUserMobileResponse implements Serializable {
		public String token;
		public GetUserInfo.UserInfo userinfo;
	}
	
	
}
