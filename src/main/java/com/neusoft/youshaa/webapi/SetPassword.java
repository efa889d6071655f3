/*
 * Sets a password for a logged-in user through /api/setpassword, sending the session token and two
 * password entries. Validity checking keeps its base-class setting, and no client_type is sent.
 * The reply returns a token with refreshed user info.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

public class SetPassword extends BaseRestApi<SetPassword.Request, SetPassword.Response>{
	private static final String RELATIVE_URL = "/api/setpassword";
	
	public SetPassword()
	{
		super(RELATIVE_URL);
	}

	public SetPassword(String token, String password, String password2) {
		this();
		request.token = token;
		// Both entries are stored only as their CommonUtils.stringToMD5 results, so passing
		// already-converted text would convert it a second time.
		request.password = CommonUtils.stringToMD5(password);
		request.password2 = CommonUtils.stringToMD5(password2);
	}

	public static class Request extends BaseRestApi.Request
	{
		private static final long serialVersionUID = 1L;
		public String token;
		public String password;
		public String password2;
	}
	
	public static class Response extends BaseRestApi.Response<SetPasswordResponse>
	{

		private static final long serialVersionUID = 1L;
	}

	public static class SetPasswordResponse implements Serializable {
		public String token;
		public GetUserInfo.UserInfo userinfo;
	}
	
}
