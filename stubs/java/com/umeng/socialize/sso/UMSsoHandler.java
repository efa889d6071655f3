// Stand-in for the Umeng share SDK: a platform handler (title and target URL for its platform); addToSocialSDK puts it in the share configuration.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

/**
 * No sign-in activity is ever started by the stand-in, so no activity result belongs to a handler.
 */
public abstract class UMSsoHandler {
    private final int requestCode;
    protected SHARE_MEDIA platform;
    private String title;
    private String targetUrl;

    protected UMSsoHandler(SHARE_MEDIA platform, int requestCode) {
        this.platform = platform;
        this.requestCode = requestCode;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /** The result of the platform's sign-in activity: the stand-in starts none, nothing to do. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
