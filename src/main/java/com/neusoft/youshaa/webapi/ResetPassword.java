/*
 * Builds the password-reset call for /api/resetpassword, laid out like registration: the
 * no-argument constructor disables validity checking and fixes client_type to "2", and the full
 * constructor adds the mobile, code, passwords and client_token. The reply payload is a
 * ResetPasswordResponse with a token and user info.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

public class ResetPassword extends BaseRestApi<ResetPassword.Request, ResetPassword.Response> {
    private static final String RELATIVE_URL = "/api/resetpassword";

    public ResetPassword() {
        super(RELATIVE_URL);
        setCheckValidity(false);
        request.client_type = "2";
    }

    public ResetPassword(String mobile, String code, String password, String password2, String client_token) {
        this();

        request.mobile = mobile;
        request.code = code;
        // As at registration, the request carries only the stringToMD5 result of each password, so
        // a caller must pass the plain entries and must not convert them first.
        request.password = CommonUtils.stringToMD5(password);
        request.password2 = CommonUtils.stringToMD5(password2);
        request.client_token = client_token;
    }

    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;
        public String mobile;
        public String code;
        public String password;
        public String password2;
        public String client_type;
        public String client_token;
    }

    public static class Response extends BaseRestApi.Response<ResetPasswordResponse> {
        private static final long serialVersionUID = 1L;
    }

	public static class ResetPasswordResponse implements Serializable {
		public String token;
		public GetUserInfo.UserInfo userinfo;
	}
}
