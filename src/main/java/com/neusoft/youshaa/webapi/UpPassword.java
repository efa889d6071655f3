/*
 * Changes the login password through /api/uppassword, sending the session token, the current
 * password and the new one entered twice. The reply returns a token and user info.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

public class UpPassword extends BaseRestApi<UpPassword.Request, UpPassword.Response>{
	private static final String RELATIVE_URL = "/api/uppassword";
	
	public UpPassword()
	{
		super(RELATIVE_URL);
	}

	public UpPassword(String token, String oldpassword, String password, String password2) {
		this();
		request.token = token;
		// The old and new passwords all go through stringToMD5, so they reach the request in the
		// same converted form as at registration and reset.
		request.oldpassword = CommonUtils.stringToMD5(oldpassword);
		request.password = CommonUtils.stringToMD5(password);
		request.password2 = CommonUtils.stringToMD5(password2);
	}

	public static class Request extends BaseRestApi.Request
	{
		private static final long serialVersionUID = 1L;
		public String token;
		public String oldpassword;
		public String password;
		public String password2;
	}
	
	public static class Response extends BaseRestApi.Response<UpPasswordResponse>
	{

		private static final long serialVersionUID = 1L;
	}

	public static class UpPasswordResponse implements Serializable {
		public String token;
		public GetUserInfo.UserInfo userinfo;
	}
	
}
