/*
 * Sends the user token and a message-alert status to /api/msgsetting with validity checking at the
 * base default; the response returns a token and user info in the same shape as EasyLogin's
 * result.
 */
package com.neusoft.youshaa.webapi;

import com.neusoft.youshaa.webapi.core.BaseRestApi;

import java.io.Serializable;

/**
 * 新消息提醒按钮状态
 * 
 */
public class MsgSetting extends
        BaseRestApi<MsgSetting.Request, MsgSetting.Response> {
    private static final String RELATIVE_URL = "/api/msgsetting";
    
    public MsgSetting() {
        super(RELATIVE_URL);
    }
    
    /**
     * msgstatus is passed as a string without checks, so its format is whatever the server
     * accepts.
     */
    public MsgSetting(String token, String msgstatus) {
    	this();
    	request.token = token;
    	request.msgstatus = msgstatus;
    }
    
    public static class Request extends BaseRestApi.Request {
        private static final long serialVersionUID = 1L;
        public String token;
        public String msgstatus;
    }
    
    /**
     * Carries user info as well as a token, so callers can refresh the stored user after changing
     * the setting.
     */
    public static class MsgSettingResponse implements Serializable{
        public String token;
        public GetUserInfo.UserInfo userinfo;
    }
    
    public static class Response extends BaseRestApi.Response<MsgSettingResponse> {
    	private static final long serialVersionUID = 1L;
    }

}
