/*
 * Logs in with a mobile number and code through /api/easylogin, with client_type fixed to "2" and
 * validity checking off. The response carries a token and a GetUserInfo.UserInfo, the same two
 * fields MsgSetting's result uses.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

/**
 * 快捷登录
 * 
 */
public class EasyLogin extends
        BaseRestApi<EasyLogin.Request, EasyLogin.Response> {
    private static final String RELATIVE_URL = "/api/easylogin";
    
    public EasyLogin() {
        super(RELATIVE_URL);
        setCheckValidity(false);
        request.client_type = "2";
    }
    
    public EasyLogin(String mobile, String code, String client_token) {
    	// this() must run first so client_type "2" and the disabled check are already set.
    	this();
    	request.mobile = mobile;
    	request.code = code;
    	request.client_token = client_token;
    }
    
    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;
        public String client_token;
        public String client_type;
        public String mobile;
        public String code;
    }
    
    /**
     * Both fields are read by name from the response, so the server must use the keys token and
     * userinfo.
     */
    public static class EasyLoginResponse implements Serializable{
        public String token;
        public GetUserInfo.UserInfo userinfo;
    }

    public static class Response extends
    BaseRestApi.Response<EasyLoginResponse> {
		private static final long serialVersionUID = 1L;
    }
   
}
