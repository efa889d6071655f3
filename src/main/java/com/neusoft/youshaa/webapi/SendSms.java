/*
 * Asks the server to send an SMS code to a mobile number through /api/sendsms, with validity
 * checking turned off. The reply is typed as a list of string-keyed maps, so callers read any
 * fields by key.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.util.List;
import java.util.Map;

public class SendSms extends BaseRestApi<SendSms.Request, SendSms.Response> {
	private static final String RELATIVE_URL = "/api/sendsms";

	public SendSms() {
		super(RELATIVE_URL);
		setCheckValidity(false);
	}

	public SendSms(String mobile, int scene, String client_token) {
		this();
		request.mobile = mobile;
		request.scene = scene;
		// client_type is only set in the three-argument constructor; a SendSms built with no
		// arguments leaves it null.
		request.client_type = "2";
		request.client_token = client_token;
	}

	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = 1L;
		public String mobile;
		/**
		 * The scene value is an int chosen by the caller and passed through unchanged.
		 */
		public int scene;
		public String client_type;
		public String client_token;
	}

	public static class Response extends
			BaseRestApi.Response<List<Map<String, Object>>> {

		private static final long serialVersionUID = 1L;
	}
}
