/*
 * Binds a mobile number to a third-party login through /api/thirdbound, sending the verification
 * code along with the third-party identity and profile fields. The reply returns a token and user
 * info. Validity checking keeps its base-class setting.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

/**
 * 绑定手机号接口
 *
 */
public class ThirdBound extends BaseRestApi<ThirdBound.Request, ThirdBound.Response> {

    private static final String RELATIVE_URL = "/api/thirdbound";

    public ThirdBound() {
        super(RELATIVE_URL);
    }

    /**
     * Unlike the other calls that send client_type, this one takes client_type from the caller
     * instead of fixing it, so a null argument leaves the field null. Every field is stored as
     * given, with no conversion.
     */
    public ThirdBound(String client_token, String client_type, String third_type,String third_openid, String mobile, String code, String face, String sex, String nickname) {
        this();
        request.client_token = client_token;
        request.client_type = client_type;
        request.third_type = third_type;
        request.third_openid = third_openid;
        request.mobile = mobile;
        request.code = code;
        request.face = face;
        request.sex = sex;
        request.nickname = nickname;
    }

    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;
        public String client_token;
        public String client_type;
        public String third_type;
        public String third_openid;
        public String mobile;
        public String code;
        public String face;
        public String sex;
        public String nickname;
    }
    
    public static class Response extends BaseRestApi.Response<ThirdBoundResponse> {

        private static final long serialVersionUID = 1L;

    }

    /**
     * Payload holding the token and user info returned after the binding.
     */
    public static class ThirdBoundResponse implements Serializable {
        public String token;
        public GetUserInfo.UserInfo userinfo;

    }
    
}
