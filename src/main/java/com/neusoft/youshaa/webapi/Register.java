/*
 * Builds the registration call for the relative path /api/register, with validity checking turned
 * off and client_type fixed to "2". The five-argument constructor chains to the no-argument one,
 * so those defaults are set before the form fields are filled in. The reply is typed as a
 * RegisterResult carrying a token and the user's info.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

/**
 * 注册接口
 *
 */
public class Register extends BaseRestApi<Register.Request, Register.Response> {

    private static final String RELATIVE_URL = "/api/register";

    public Register() {
        super(RELATIVE_URL);
        setCheckValidity(false);
        request.client_type = "2";
    }

    public Register(String mobile, String code, String password, String password2, String client_token) {
        this();

        request.mobile = mobile;
        request.code = code;
        // Each password field holds whatever CommonUtils.stringToMD5 returns for the argument,
        // never the argument itself, so both entries go out in the same converted form.
        request.password = CommonUtils.stringToMD5(password);
        request.password2 = CommonUtils.stringToMD5(password2);
        request.client_token = client_token;
    }

    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = -4068760245205516865L;

        public String mobile;
        public String code;
        public String password;
        public String password2;
        public String client_token;
        public String client_type;
    }
    
    public static class Response extends BaseRestApi.Response<RegisterResult> {

        private static final long serialVersionUID = 1L;

    }

    /**
     * Payload of Response, filled from the reply body: the token plus a GetUserInfo.UserInfo for
     * the account.
     */
    public static class RegisterResult implements Serializable {
        private static final long serialVersionUID = 1L;
        public String token;
        public GetUserInfo.UserInfo userinfo;

        
    }
    
}
