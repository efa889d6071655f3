/*
 * Updates the user's car number through /api/upcarno, sending the session token and the plate
 * text. The reply is an untyped string-keyed map.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.util.Map;

public class UpCarNo extends BaseRestApi<UpCarNo.Request, UpCarNo.Response> {

    private static final String RELATIVE_URL = "/api/upcarno";

    public UpCarNo() {
        super(RELATIVE_URL);
    }

    public UpCarNo(String token, String carno) {
        this();

        request.token = token;
        // The plate text is sent exactly as passed in, with no trimming or format check.
        request.carno = carno;
    }

    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;

        public String token;
        public String carno;
    }

    public static class Response extends BaseRestApi.Response<Map<String, Object>> {

        private static final long serialVersionUID = 1L;

    }
}
