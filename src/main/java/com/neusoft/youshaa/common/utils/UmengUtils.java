/*
 * Returns the Umeng push registration id for this device, used as its push token.
 */
package com.neusoft.youshaa.common.utils;

import android.content.Context;

import com.umeng.message.UmengRegistrar;

/**
 * Umeng推送工具类
 */
public class UmengUtils {

    /**
     * 获取Umeng推送的DeviceToken
     */
    public static String getDeviceToken(Context context) {
        return UmengRegistrar.getRegistrationId(context);
    }
}
