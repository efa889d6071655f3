/*
 * Changes the payment password through /api/uppayword, sending the session token, the login
 * password and the new payment password entered twice. The reply brings back a token with user
 * info.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

public class UpPayWord extends BaseRestApi<UpPayWord.Request, UpPayWord.Response>{
	private static final String RELATIVE_URL = "/api/uppayword";
	
	public UpPayWord()
	{
		super(RELATIVE_URL);
	}

	public UpPayWord(String token, String password, String payword, String payword2) {
		this();
		request.token = token;
		// The login password and both payment entries are each stored only as their stringToMD5
		// result.
		request.password = CommonUtils.stringToMD5(password);
                request.payword = CommonUtils.stringToMD5(payword);
                request.payword2 = CommonUtils.stringToMD5(payword2);
        }

	public static class Request extends BaseRestApi.Request
	{
		private static final long serialVersionUID = 1L;
		public String token;
		public String password;
                public String payword;
                public String payword2;
	}
	
	public static class Response extends BaseRestApi.Response<UpPayWordResponse>
	{

		private static final long serialVersionUID = 1L;
	}

	public static class UpPayWordResponse implements Serializable {
		public String token;
		public GetUserInfo.UserInfo userinfo;
	}
	
	
}
