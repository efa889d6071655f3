/*
 * Updates the user's profile through /api/upuserinfo, sending the session token with nickname,
 * name, birthday and sex. The reply returns a token and the refreshed user info. Validity checking
 * keeps its base-class setting.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

public class UpUserInfo extends BaseRestApi<UpUserInfo.Request, UpUserInfo.Response>{
	private static final String RELATIVE_URL = "/api/upuserinfo";
	
	public UpUserInfo()
	{
		super(RELATIVE_URL);
	}

	/**
	 * All four profile values are strings stored unchanged, so birthday and sex must already be in
	 * whatever form the server expects.
	 */
	public UpUserInfo(String token, String nickname, String name, String birthday, String sex) {
		this();
		request.token = token;
		request.nickname = nickname;
        request.name = name;
        request.birthday = birthday;
        request.sex = sex;
	}

	public static class Request extends BaseRestApi.Request
	{
		private static final long serialVersionUID = 1L;
		public String token;
                public String nickname;
                public String name;
                public String birthday;
                public String sex;
	}
	
	public static class Response extends BaseRestApi.Response<UpUserInfoResponse>
	{

		private static final long serialVersionUID = 1L;
	}

	/**
	 * Reply payload carrying the token and the user info after the update.
	 */
	public static class UpUserInfoResponse implements Serializable {
		public String token;
		public GetUserInfo.UserInfo userinfo;
	}
	
	
}
