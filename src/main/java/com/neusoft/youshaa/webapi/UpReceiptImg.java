/*
 * Uploads a receipt image through /api/upreceiptimg as a multipart form. The constructor sets a
 * null content type and a timeout of 100000, and the request overrides toRequestParams to build
 * the form itself. The reply gives the stored image's URL, which UpReceipt can then send.
 */
package com.neusoft.youshaa.webapi;

import com.loopj.android.http.RequestParams;
import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;

public class UpReceiptImg extends BaseRestApi<UpReceiptImg.Request, UpReceiptImg.Response>{
	private static final String RELATIVE_URL = "/api/upreceiptimg";
	
	public UpReceiptImg()
	{
		super(RELATIVE_URL);
        // Set to null rather than left as the base class's default, so the multipart form built in
        // toRequestParams supplies the body type.
        setContentType(null);
        setResponseTimeout(100000);
	}

	public UpReceiptImg(String token, File file) {
		this();
		request.token = token;
                request.file = file;
                
	}

	public static class Request extends BaseRestApi.Request
	{
		private static final long serialVersionUID = 1L;
		public String token;
                public File file;
                
                /**
                 * Builds a repeatable, UTF-8, non-JSON form with the token always included. The
                 * file part is added only when file is non-null. If the file cannot be opened, the
                 * FileNotFoundException is printed and the params are still returned with the
                 * token alone.
                 */
                @Override
        public RequestParams toRequestParams()
        {
                RequestParams params = new RequestParams();
                // Marking the entity repeatable lets the same form body be sent again, for example
                // on a retry.
                params.setHttpEntityIsRepeatable(true);
                params.setContentEncoding("UTF-8");
                params.setUseJsonStreamer(false);
                //以multipart表单提交token和收据图片
                params.setForceMultipartEntityContentType(true);
                params.put("token", token);
                if (null != file)
				try {
					params.put("file", file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
                return params;
        }
		
	}
	
	/**
	 * Response payload typed as UpReceiptImgResult.
	 */
	public static class Response extends BaseRestApi.Response<UpReceiptImgResult>
	{

		private static final long serialVersionUID = 1L;
	}
	

	/**
	 * 上传收据后返回结果（收据url）
	 *
	 */	
	public static class UpReceiptImgResult implements Serializable{

		public String receiptimg_url;

	}
	
}
