/*
 * Logs in with a third-party identity through /api/thirdlogin, sending the identity type, openid,
 * a token and a caller-chosen client_type. The reply carries a flag string alongside the token and
 * user info.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

/**
 * 三方登录接口
 *
 */
public class ThirdLogin extends BaseRestApi<ThirdLogin.Request, ThirdLogin.Response> {

    private static final String RELATIVE_URL = "/api/thirdlogin";

    public ThirdLogin() {
        super(RELATIVE_URL);
    }

    /**
     * All four values are stored unchanged, and client_type is taken from the caller here rather
     * than fixed.
     */
    public ThirdLogin(String token, String client_type, String third_type, String third_openid) {
        this();
        request.token = token;
        request.client_type = client_type;
        request.third_type = third_type;
        request.third_openid = third_openid;
    }

    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;

        public String token;
        public String client_type;
        public String third_type;
        public String third_openid;
    }
    
    public static class Response extends BaseRestApi.Response<ThirdLoginResponse> {

        private static final long serialVersionUID = 1L;

    }
    
	/**
	 * flag is kept as a string exactly as the server sends it; callers test its value themselves.
	 */
	public static class ThirdLoginResponse implements Serializable {
		public String flag;
		public String token;
		public GetUserInfo.UserInfo userinfo;
	}
}
