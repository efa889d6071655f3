// Stand-in for the Umeng share SDK: the one share configuration (platform handlers added, SSO handler, panel order).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SocializeConfig {
    private static final SocializeConfig CONFIG = new SocializeConfig();

    private final Map<SHARE_MEDIA, UMSsoHandler> handlers = new LinkedHashMap<SHARE_MEDIA, UMSsoHandler>();
    private List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();

    private SocializeConfig() {
    }

    /** The configuration every service and handler shares. */
    public static SocializeConfig getSocializeConfig() {
        return CONFIG;
    }

    /** A handler added for its platform replaces the one added before. */
    public void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getPlatform(), handler);
    }

    /** The handler whose authorisation uses this activity request code, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : handlers.values()) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }

    public UMSsoHandler getHandler(SHARE_MEDIA platform) {
        return handlers.get(platform);
    }

    public void setPlatformOrder(SHARE_MEDIA... platforms) {
        platformOrder = new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms));
    }

    public List<SHARE_MEDIA> getPlatformOrder() {
        return platformOrder;
    }
}
