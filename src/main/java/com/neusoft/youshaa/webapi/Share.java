/*
 * Fetches share content for a URL through /api/share, with validity checking off and client_type
 * fixed to "2". The reply gives an image, title, text and URL for the caller to present.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

public class Share extends BaseRestApi<Share.Request, Share.Response> {

    private static final String RELATIVE_URL = "/api/share";

    public Share() {
        super(RELATIVE_URL);
        setCheckValidity(false);
        request.client_type = "2";
    }

    /**
     * Chains to the no-argument constructor first, so the defaults are in place before the target
     * url and client_token are added.
     */
    public Share(String url, String client_token) {
        this();

        request.url = url;
        request.client_token = client_token;
    }

    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;

        public String url;
        public String client_token;
        public String client_type;
    }

    public static class Response extends BaseRestApi.Response<ShareResponse> {
        private static final long serialVersionUID = 1L;

    }

    /**
     * Reply payload; its url field is whatever the server returns and may differ from the one
     * sent.
     */
    public static class ShareResponse implements Serializable {
        public String img;
        public String title;
        public String content;
        public String url;
    }
}
