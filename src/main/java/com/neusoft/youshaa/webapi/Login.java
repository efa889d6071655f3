/*
 * Posts the mobile number, the password's MD5, the client token and the fixed client type to the
 * login URL, and reads back a token together with the user record. The token validity check is
 * off, so a reply with code -2 still reaches onSuccess, and the caller has to check isSucceed().
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

/**
 * 登录接口
 *
 */
public class Login extends BaseRestApi<Login.Request, Login.Response> {

    private static final String RELATIVE_URL = "/api/login";

    public Login() {
        super(RELATIVE_URL);
        setCheckValidity(false);
        // Set in the no-argument constructor so every login request carries it; request already
        // exists because the base constructor built it.
        request.client_type = "2";
    }

    /**
     * password is the plain text the user typed; it is sent as its MD5, as Register does.
     */
    public Login(String mobile, String password, String client_token) {
        this();
        request.mobile = mobile;
        request.password = CommonUtils.stringToMD5(password);
        request.client_token = client_token;
    }

    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;
        public String mobile;
        public String password;
        public String client_token;
        public String client_type;
    }

    public static class Response extends BaseRestApi.Response<LoginResult> {
        private static final long serialVersionUID = 1L;
    }

    /**
     * The shape of the reply's result field: the session token and the user record.
     */
    public static class LoginResult implements Serializable {
        private static final long serialVersionUID = 1L;
        public String token;
        public GetUserInfo.UserInfo userinfo;
    }
}
