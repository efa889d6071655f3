/*
 * Requests a self-payment for one mall through /api/selfpay, sending the user token, mall_id and
 * client_token, with client_type fixed to "2". Unlike registration it leaves validity checking as
 * the base class sets it. The reply describes an order and nests a PaymentData block of signed
 * payment parameters.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

public class SelfPay extends BaseRestApi<SelfPay.Request, SelfPay.Response> {

	private static final String RELATIVE_URL = "/api/selfpay";

	public SelfPay() {
		super(RELATIVE_URL);
		// Set in the no-argument constructor, so every SelfPay carries it, including one built by
		// the three-argument form, which chains here first.
		request.client_type = "2";
	}

	public SelfPay(String token, String mall_id, String client_token) {
		this();
		request.token = token;
		request.mall_id = mall_id;
		request.client_token = client_token;
	}

	public static class Request extends BaseRestApi.Request {
		private static final long serialVersionUID = 1L;
		public String token;
		public String client_type;
		public String client_token;
		public String mall_id;
	}

	public static class Response extends
			BaseRestApi.Response<SelfPayResponse> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Payment parameters returned by the server inside SelfPayResponse; sign and sign_type arrive
	 * with the other fields and are kept exactly as received.
	 */
	public static class PaymentData implements Serializable {
		public String _input_charset;
		public String app_id;
		public String appenv;
		public String body;
		public String extern_token;
		public String it_b_pay;
		public String notify_url;
		public String orderInfo;
		public String out_trade_no;
		public String partner;
		public String payment_type;
		public String seller_id;
		public String service;
		public String sign;
		public String sign_type;
		public String subject;
		public int total_fee;
	}

	/**
	 * Order state for the parking payment; the timing and amount fields are plain ints with no
	 * unit conversion done here.
	 */
	public static class SelfPayResponse implements Serializable {
		public String orderNo;
		public String entryTime;
		public String payTime;
		public int delayTime;
		public int elapsedTime;
		public int payable;
		public PaymentData paymentdata;
	}
}
