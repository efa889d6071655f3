package com.neusoft.youshaa.webapi.core;

/**
 * Web API result listener. Both methods are called on the UI thread.
 */
public interface IRestApiListener<T> {

    /**
     * The reply was read. The caller still checks response.isSucceed().
     */
    public void onSuccess(int statusCode, T response);

    /**
     * HTTP or network error, unreadable reply, or (with the validity check on) an invalid token.
     * response is the parsed reply when there is one, otherwise null.
     */
    public void onFailure(int statusCode, Throwable error, T response);
}
