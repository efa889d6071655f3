package com.neusoft.youshaa.webapi.core;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

/**
 * Base of every web API call: POST of the request's fields to root url + relative url, reply
 * {"code", "msg", "result"} read into the subclass's Response class.
 */
public abstract class BaseRestApi<Req extends BaseRestApi.Request, Resp extends BaseRestApi.Response<?>> {
    private static final String TAG = "BaseRestApi";
    /** code of a reply whose token is not valid (not logged in or expired) */
    private static final int CODE_INVALID_TOKEN = -2;

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private final String relativeUrl;
    private final Class<Resp> responseClass;
    protected Req request;

    private boolean checkValidity = true;
    private String contentType = "application/json";
    private int connectTimeout = 10000;
    private int responseTimeout = 10000;
    private AsyncHttpClient client;

    /**
     * Builds the request from the subclass's type arguments (its nested Request and Response), so
     * request is ready when the subclass constructor body runs.
     */
    @SuppressWarnings("unchecked")
    public BaseRestApi(String relativeUrl) {
        this.relativeUrl = relativeUrl;
        Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        try {
            request = ((Class<Req>) types[0]).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create request of " + getClass().getName(), e);
        }
        responseClass = (Class<Resp>) types[1];
    }

    public Req getRequest() {
        return request;
    }

    /**
     * With the check on (default), a reply with code -2 (token not valid) goes to onFailure.
     */
    public void setCheckValidity(boolean checkValidity) {
        this.checkValidity = checkValidity;
    }

    /**
     * null lets the request entity give the type (multipart).
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setResponseTimeout(int responseTimeout) {
        this.responseTimeout = responseTimeout;
    }

    /**
     * Cancels the request in flight; its listener is not called.
     */
    public void cancelRequests() {
        if (client != null) {
            client.cancelAllRequests(true);
        }
    }

    public void asyncRequest(Context context, final IRestApiListener<Resp> listener) {
        String url = YoushaaUrlHelper.getRootUrl() + relativeUrl;
        client = new AsyncHttpClient();
        client.setConnectTimeout(connectTimeout);
        client.setResponseTimeout(responseTimeout);
        // The handler posts its callbacks to the main looper: the listener runs on the UI thread.
        client.post(context, url, null, request.toRequestParams(), contentType,
                new AsyncHttpResponseHandler(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Resp response;
                        try {
                            response = OBJECT_MAPPER.readValue(responseBody, responseClass);
                        } catch (Exception e) {
                            Log.w(TAG, relativeUrl + ": unreadable reply", e);
                            listener.onFailure(statusCode, e, null);
                            return;
                        }
                        if (checkValidity && response.code == CODE_INVALID_TOKEN) {
                            listener.onFailure(statusCode, new IllegalStateException(response.msg), response);
                        } else {
                            listener.onSuccess(statusCode, response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.w(TAG, relativeUrl + ": failed with " + statusCode, error);
                        Resp response = null;
                        try {
                            if (responseBody != null) {
                                response = OBJECT_MAPPER.readValue(responseBody, responseClass);
                            }
                        } catch (Exception e) {
                            // no readable reply
                        }
                        listener.onFailure(statusCode, error, response);
                    }
                });
    }

    public static class Request implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Every public non-null field as a string, sent as a JSON object.
         */
        public RequestParams toRequestParams() {
            RequestParams params = new RequestParams();
            params.setUseJsonStreamer(true);
            params.setElapsedFieldInJsonStreamer(null);
            for (Field field : getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    Object value = field.get(this);
                    if (value != null) {
                        params.put(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return params;
        }
    }

    public static class Response<T> implements Serializable {
        private static final long serialVersionUID = 1L;
        public T result;
        public int code;
        public String msg;

        /**
         * code >= 0: the server accepted the call (CheckMobile answers 0 or 1); -1 refused,
         * -2 token not valid.
         */
        public boolean isSucceed() {
            return code >= 0;
        }
    }
}
