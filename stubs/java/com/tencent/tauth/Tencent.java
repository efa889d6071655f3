// Stand-in for the Tencent QQ SDK (a sign-in service): signs in a fixed local test account, answering on the main thread; no network.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login answers onComplete with the session JSON a QQ sign-in gives (ret, openid, access_token,
 * expires_in) of the test user; the session is then valid until logout.
 */
public class Tencent {
    /** The local test account. */
    private static final String TEST_OPENID = "QQTESTUSER0000000000000000000001";
    private static final String TEST_ACCESS_TOKEN = "QQTESTACCESSTOKEN000000000000001";
    private static final long EXPIRES_IN = 7776000;

    private final QQToken qqToken;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Tencent() {
        qqToken = new QQToken();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return qqToken.getAccessToken() != null;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        qqToken.setOpenId(TEST_OPENID);
        qqToken.setAccessToken(TEST_ACCESS_TOKEN);
        final JSONObject session = new JSONObject();
        try {
            session.put("ret", 0);
            session.put("openid", TEST_OPENID);
            session.put("access_token", TEST_ACCESS_TOKEN);
            session.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(session);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        qqToken.setOpenId(null);
        qqToken.setAccessToken(null);
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
