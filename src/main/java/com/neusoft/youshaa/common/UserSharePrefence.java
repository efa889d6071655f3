package com.neusoft.youshaa.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved user state: the device push token, and the login data (login token, login flag, phone,
 * avatar url).
 */
public class UserSharePrefence {
    private static final String PREFS_NAME = "user_info";
    private static final String TOKEN = "token";
    private static final String RESPONSE_TOKEN = "response_token";
    private static final String LOGIN = "login";
    private static final String PHONE = "phone";
    private static final String PIC_URL = "pic_url";

    private SharedPreferences preferences;

    public UserSharePrefence(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** device (push registration) token */
    public String getToken() {
        return preferences.getString(TOKEN, "");
    }

    public void setToken(String token) {
        preferences.edit().putString(TOKEN, token).commit();
    }

    /** token the server gave at login */
    public String getResponseToken() {
        return preferences.getString(RESPONSE_TOKEN, "");
    }

    public void setResponseToken(String responseToken) {
        preferences.edit().putString(RESPONSE_TOKEN, responseToken).commit();
    }

    public boolean getLogin() {
        return preferences.getBoolean(LOGIN, false);
    }

    public void setLogin(boolean login) {
        preferences.edit().putBoolean(LOGIN, login).commit();
    }

    public void setPhone(String phone) {
        preferences.edit().putString(PHONE, phone).commit();
    }

    public String getPicUrl() {
        return preferences.getString(PIC_URL, "");
    }

    public void setPicUrl(String picUrl) {
        preferences.edit().putString(PIC_URL, picUrl).commit();
    }

    /**
     * Clears the login data. The device token stays: it is set only at start-up.
     */
    public void clearInfo() {
        preferences.edit().remove(RESPONSE_TOKEN).remove(LOGIN).remove(PHONE).remove(PIC_URL).commit();
    }
}
