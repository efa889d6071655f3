/*
 * Uploads a new avatar image through /api/upuserface, sending the token and image file as a
 * multipart form. The constructor sets a null content type and a timeout of 100000 so the form
 * from toRequestParams controls the body. The reply returns the image URL.
 */
package com.neusoft.youshaa.webapi;

import com.loopj.android.http.RequestParams;
import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;

public class UpUserFace extends BaseRestApi<UpUserFace.Request, UpUserFace.Response>{
	private static final String RELATIVE_URL = "/api/upuserface";
	
	public UpUserFace()
	{
		super(RELATIVE_URL);
        // A null content type here leaves the body type to the forced multipart entity built
        // below.
        setContentType(null);
        setResponseTimeout(100000);
	}

	public UpUserFace(String token, File file) {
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
                 * Puts the token in the form every time and the file only when it is non-null. A
                 * missing file is printed and skipped, and the form is still returned with just
                 * the token.
                 */
                @Override
        public RequestParams toRequestParams()
        {
                RequestParams params = new RequestParams();
                // A repeatable entity allows the same form body to be written out more than once.
                params.setHttpEntityIsRepeatable(true);
                params.setContentEncoding("UTF-8");
                params.setUseJsonStreamer(false);
                //以multipart表单提交token和头像图片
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
	
	public static class Response extends BaseRestApi.Response<UpUserFaceResult>
	{

		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Holds the URL of the newly stored avatar image.
	 */
	public static class UpUserFaceResult implements Serializable {

                public String img_url;
	
	
	}
}
