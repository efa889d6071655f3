/*
 * Static helpers shared across the app screens: toasts, a click debounce, loading, QR-code and
 * bottom-sheet dialogs, QR parsing, the stored login user, the last known location, cookies under
 * the site root and input checks. Two static fields are shared state: the single live toast and
 * the time of the last accepted click. Cookies are all kept under YoushaaUrlHelper.getRootUrl(),
 * and the user JSON is stored under a key built from that same root. A scanned code goes from
 * execParseQRCode to parseQRCode and then either to the indoor map or to openWebBrowse. logout
 * clears the stored user with saveLoginUserInfo(null), then rewrites the cookies without a token.
 */
package com.neusoft.youshaa.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.LoginActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.activity.parking.BindingLicensePlateNumberActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.UpCarNo;
import com.neusoft.youshaa.webapi.core.BaseRestApi;
import com.neusoft.youshaa.webapi.core.IRestApiListener;
import com.squareup.picasso.Picasso;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用函数
 */

public class CommonUtils {

    /**
     * Only one toast is kept for every caller, so ShowToast cancels the one still on screen before
     * it shows the next; fast messages replace each other instead of queuing.
     */
    private static Toast globalToast;

    //打开网页
    public static boolean openWebBrowse(Context context, String url) {
        // Returns whether the browser activity was started; execParseQRCode uses false to decide
        // to show its error toast.
        boolean blnRet = false;
        if (!TextUtils.isEmpty(url) && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("www."))) {
            Intent intent = new Intent(context, WebBrowseActivity.class);
            intent.putExtra("title", "有啥啊");
            intent.putExtra("url", url);
            context.startActivity(intent);
            blnRet = true;
        }
        return blnRet;
    }

    //显示提醒
    public static void ShowToast(Context context, CharSequence text, int duration) {

        // Any failure while building or showing the toast is printed and swallowed, so callers
        // never see an exception from here.
        try {
            if (globalToast != null) {
                globalToast.cancel();
                globalToast = null;
            }
            globalToast = Toast.makeText(context, text, duration);
            globalToast.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //显示Web接口返回提示信息
    public static void showWebApiMessage(Context context, BaseRestApi.Response<?> response, String defaultMessage) {
        // The server text wins only when the response is non-null and its msg is non-empty;
        // otherwise the caller's default text is shown.
        if (response != null && !TextUtils.isEmpty(response.msg)) {
            CommonUtils.ShowToast(context, response.msg, Toast.LENGTH_SHORT);
        } else {
            CommonUtils.ShowToast(context, defaultMessage, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Holds the time of the last accepted click, shared by every caller; it starts at 0, so the
     * first call is always accepted.
     */
    private static long mLastClickTime = 0;

    // 判断是否是快速点击
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long time_d = time - mLastClickTime;
        // A rejected tap does not update mLastClickTime, so the 500 ms window runs from the last
        // accepted click. Example: accepted at 1000, tap at 1300 gives true, tap at 1600 gives 600
        // and is accepted. A difference of zero or less also counts as a normal click.
        if (0 < time_d && time_d < 500) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }

    //等待对话框
    public static Dialog createLoadingDialog(Context context) {
        // The dialog gets the view found by zh_dialog_view as its content, not the inflated root.
        View v = LayoutInflater.from(context).inflate(R.layout.zh_loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.zh_dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.zh_dialogimg);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.zh_loading_animation);
        // The spin animation starts here, before the caller shows the dialog.
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // The back key can close the loading dialog, but a touch outside it cannot.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout);
        return loadingDialog;
    }

    //显示二维码对话框
    public static Dialog createCodeDialog(final Context context, String url) {
        View v = LayoutInflater.from(context).inflate(R.layout.my_code_layout, null);

        FrameLayout layout = (FrameLayout) v.findViewById(R.id.my_code_layout);
        ImageView codeImage = (ImageView) v.findViewById(R.id.my_code_dialog_img);

        //异步加载图片
        Picasso.with(context).load(url).into(codeImage);

        final Dialog codeDialog = new Dialog(context, R.style.code_dialog);
        codeDialog.setCancelable(true);
        // Unlike the loading dialog, a touch outside this one dismisses it.
        codeDialog.setCanceledOnTouchOutside(true);
        codeDialog.setContentView(layout);
        return codeDialog;
    }

    //原样返回字符串，不做加密
    public static String stringToMD5(String value) {
        return value;
    }

    //链接Youshaa网站
    public static String mergeYoushaaUrl(String relativeUrl) {
        // Plain concatenation with no separator added, so relativeUrl must carry whatever slash
        // the root lacks; a null relativeUrl appends the text "null".
        return YoushaaUrlHelper.getRootUrl() + relativeUrl;
    }

    //解析二维码
    public static Map<String, Object> parseQRCode(Context context, String value) {
        // Fields come by position from the text after the first '?', split on '|'. Example:
        // "h?12|3|121.5|31.2|1|hi|99" gives m=12, z=3, x=121.5, y=31.2, t=1, msg=hi, p=99, all as
        // strings. Missing trailing fields are just absent from the map.
        Map<String, Object> valueMap = new HashMap<String, Object>();
        try {
            int paramStartIndex = -1;
            String paramValue = null;
            if (!TextUtils.isEmpty(value)) {
                paramStartIndex = value.indexOf("?");
            }
            // A '?' at index 0, or no '?' at all, leaves paramValue null, so the map comes back
            // empty.
            if (paramStartIndex > 0) {
                paramValue = value.substring(paramStartIndex + 1);
            }
            if (!TextUtils.isEmpty(paramValue)) {
                // split takes a regex, so the bar must be escaped. Trailing empty pieces are
                // dropped, but inner ones stay: "a||b" gives z as "", which fails Integer.valueOf
                // in execParseQRCode.
                String[] paramValues = paramValue.split("\\|");
                if (paramValues.length > 0) {
                    valueMap.put("m", paramValues[0]);
                }
                if (paramValues.length > 1) {
                    valueMap.put("z", paramValues[1]);
                }
                if (paramValues.length > 2) {
                    valueMap.put("x", paramValues[2]);
                }
                if (paramValues.length > 3) {
                    valueMap.put("y", paramValues[3]);
                }
                if (paramValues.length > 4) {
                    valueMap.put("t", paramValues[4]);// 1 进入室内地图
                }
                if (paramValues.length > 5) {
                    valueMap.put("msg", paramValues[5]);
                }
                if (paramValues.length > 6) {
                    valueMap.put("p", paramValues[6]);
                }
            }
        } catch (Exception ex) {

        }
        // The catch above swallows everything, so callers get whatever entries were put before a
        // failure.
        return valueMap;
    }

    /* 扫描Youshaa商城二维码方法
     * @param context 上下文参数
     * @param value 二维码地址
     * @return -1=失败 0=成功 */
    public static int execParseQRCode(final Context context, String value) {
        // Only the exception path can change this to -1.
        int intRet = 0;
        try {
            final Map<String, Object> valueMap = parseQRCode(context, value);

            Log.i("aaaaa", valueMap.toString());
            //如果t=1-室内地图,则跳转室内地图~

            final String type = String.valueOf(getMapValue(valueMap, "t"));//1-室内地图
            final String mallPID = String.valueOf(getMapValue(valueMap, "m"));//商城PID
            final Integer floorID;
            if ("null".equals(String.valueOf(getMapValue(valueMap, "z")))) {
                floorID = null;
            } else {
                // A non-numeric z, x or y throws NumberFormatException here, which sends control
                // to the catch block.
                floorID = Integer.valueOf(String.valueOf(getMapValue(valueMap, "z")));//楼层
            }
            final Double longitude;
            if ("null".equals(String.valueOf(getMapValue(valueMap, "x")))) {
                longitude = null;
            } else {
                longitude = Double.valueOf(String.valueOf(getMapValue(valueMap, "x")));//经度
            }
            final Double latitude;
            if ("null".equals(String.valueOf(getMapValue(valueMap, "y")))) {
                latitude = null;
            } else {
                latitude = Double.valueOf(String.valueOf(getMapValue(valueMap, "y")));//纬度
            }
            final String msg = String.valueOf(getMapValue(valueMap, "msg"));
            final String poiID = String.valueOf(getMapValue(valueMap, "p"));
            // The indoor map opens only when t is exactly "1" and floor, longitude and latitude
            // all parsed. Any other code is treated as a plain link.
            if ("1".equals(type) && floorID != null && longitude != null && latitude != null) {
                YoushaaNativeApi.getInstance().openIndoorMap(poiID, mallPID, msg, floorID, longitude, latitude);
            } else {
                if (!openWebBrowse(context, value)) {
                    // In this branch the method still returns 0 after the toast; -1 comes only
                    // from the catch block.
                    CommonUtils.ShowToast(context, "二维码中的内容不正确", Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // After a parse failure the raw value is still tried as a web link; -1 is returned
            // only if that also fails.
            if (!openWebBrowse(context, value)) {
                intRet = -1;
                CommonUtils.ShowToast(context, "二维码中的内容不正确", Toast.LENGTH_SHORT);
            }
        }

        return intRet;
    }

    public static <K, V> V getMapValue(Map<K, V> map, K key) {
        V value = null;
        // A key that is present with a null value and a key that is absent both give null, as does
        // a null map.
        if (map != null && map.containsKey(key)) {
            value = map.get(key);
        }
        return value;
    }

    /**
     * 读取当前登录用户信息
     */
    public static GetUserInfo.UserInfo reloadLoginUserInfo() {
        GetUserInfo.UserInfo userInfo = null;
        try {
            // The key includes the root URL, so each server root keeps its own saved user.
            String userJson = YoushaaHelperDB.getInstance().getConfigurationValue("USER_INFO_" + YoushaaUrlHelper.getRootUrl());
            if (!TextUtils.isEmpty(userJson)) {
                ObjectMapper objectMapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so newer server fields don't break reading a
                // stored user.
                objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
                // Reads the first JSON value as a UserInfo. Malformed JSON, a database error or an
                // empty stream lands in the catch and yields null.
                userInfo = objectMapper.readValues(new JsonFactory().createParser(userJson), GetUserInfo.UserInfo.class).next();
            }
        } catch (Exception ex) {

        }
        return userInfo;
    }

    /**
     * 保存当前登录用户信息
     */
    public static void saveLoginUserInfo(GetUserInfo.UserInfo userInfo) {
        ObjectMapper objectMapper = new ObjectMapper();
        String userJson = "";
        // A null user, or a failure to serialize, stores "". reloadLoginUserInfo treats that as no
        // user, and logout relies on this to clear the saved login.
        if (userInfo != null) {
            try {
                userJson = objectMapper.writeValueAsString(userInfo);
            } catch (Exception ex) {
            }
        }
        // Uses the same root-URL key as reloadLoginUserInfo, so the two always read and write the
        // same entry.
        YoushaaHelperDB.getInstance().setConfigurationValue("USER_INFO_" + YoushaaUrlHelper.getRootUrl(), userJson);
    }

    //获取到最后一次的定位
    public static Location getLocation(Context context) {
        // Both fine and coarse location must be granted; if either is missing the method returns
        // null without touching LocationManager.
        if ((ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                ) && (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                )) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are listed. GPS is preferred, then network, then the first
            // one listed.
            List<String> providers = locationManager.getProviders(true);
            String locationProvider = null;
            if ((providers != null) && (providers.size() > 0)) {
                if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    locationProvider = LocationManager.GPS_PROVIDER;
                } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                } else {
                    locationProvider = providers.get(0);
                }
            }
            if (locationProvider != null) {
                // This returns the cached last fix, not a fresh one, and can be null when the
                // provider has none.
                return locationManager.getLastKnownLocation(locationProvider);
            }
            return null;
        }
        return null;
    }

    //清空Cookie
    public static void clearCookie() {
        try {
            // createInstance must come before CookieSyncManager.getInstance(), which the sync()
            // call below uses.
            CookieSyncManager.createInstance(YoushaaApplication.getApplication());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // This removes every cookie the WebView holds, not only those under the root URL.
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //保存经纬度
    public static void setCookie(double lng, double lat) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Latitude and longitude go in as two separate cookies on the root URL, for example
            // "lat=31.2" and "lng=121.5".
            cookieManager.setCookie(YoushaaUrlHelper.getRootUrl(), "lat=" + String.valueOf(lat));
            cookieManager.setCookie(YoushaaUrlHelper.getRootUrl(), "lng=" + String.valueOf(lng));
            CookieSyncManager.getInstance().sync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //更新Cookie中的客户端、令牌、城市和商场参数
    public static void setCookie(String token, String cityID, String mallID) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();

            // The existing cookies are read before removeAllCookie wipes them, so entries such as
            // lat and lng survive the rewrite.
            Map<String, String> cookieMap = getCookies();

            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();

            if (cookieMap.containsKey("client")) {
                cookieMap.remove("client");
            }
            // client is always rewritten to "2", whatever it held before.
            cookieMap.put("client", "2");
            if (cookieMap.containsKey("auto")) {
                cookieMap.remove("auto");
            }
            // Each of auto, appcityid and appmallid is removed first and put back only when the
            // new value is non-empty. Passing null or "" therefore deletes that cookie; logout
            // uses this to drop the token and keep city and mall.
            if (!TextUtils.isEmpty(token)) {
                cookieMap.put("auto", token);
            }
            if (cookieMap.containsKey("appcityid")) {
                cookieMap.remove("appcityid");
            }
            if (!TextUtils.isEmpty(cityID)) {
                cookieMap.put("appcityid", cityID);
            }
            if (cookieMap.containsKey("appmallid")) {
                cookieMap.remove("appmallid");
            }
            if (!TextUtils.isEmpty(mallID)) {
                cookieMap.put("appmallid", mallID);
            }

            Set<String> cookieKeys = cookieMap.keySet();
            for (String cookieKey : cookieKeys) {
                // Each entry is written as its own "name=value" cookie. getCookie returns only
                // name and value, so path or expiry attributes from before are not carried over.
                cookieManager.setCookie(YoushaaUrlHelper.getRootUrl(), String.format("%s=%s", cookieKey, cookieMap.get(cookieKey)));
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //获取Cookie值
    public static Map<String, String> getCookies() {
        Map<String, String> mapValue = new HashMap<String, String>();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(YoushaaUrlHelper.getRootUrl());

        if (!TextUtils.isEmpty(cookie)) {
            // Splits "a=1; b=2" on ';' and each piece on its first '=' only, so "auto=x==" keeps
            // the value "x==". A piece without '=' maps to "", and a repeated name keeps the later
            // value.
            String[] cookieValues = cookie.split(";");
            for (String s : cookieValues) {
                String[] keyValue = s.split("=", 2);
                if (keyValue.length == 2) {
                    mapValue.put(keyValue[0].trim(), keyValue[1].trim());
                } else {
                    mapValue.put(keyValue[0].trim(), "");
                }
            }
        }
        // Always a non-null map, empty when the root URL has no cookies.
        return mapValue;
    }

    //获取城市ID
    public static String getCookieAppCityId() {
        // Returns null when appcityid is absent; the value is the city ID last stored by
        // setCookie(token, cityID, mallID).
        String cityID = null;
        Map<String, String> cookieMap = getCookies();
        if (cookieMap != null && cookieMap.containsKey("appcityid")) {
            cityID = cookieMap.get("appcityid");
        }
        return cityID;
    }

    //获取商场ID
    public static String getCookieAppMallId() {
        // Same lookup as getCookieAppCityId, for the appmallid cookie.
        String mallId = null;
        Map<String, String> cookieMap = getCookies();
        if (cookieMap != null && cookieMap.containsKey("appmallid")) {
            mallId = cookieMap.get("appmallid");
        }
        return mallId;
    }

    //获取Auto参数
    public static String getCookieAuto() {
        // The auto cookie holds the token passed to setCookie; logout removes it, after which this
        // returns null.
        String token = null;
        Map<String, String> cookieMap = getCookies();
        if (cookieMap != null && cookieMap.containsKey("auto")) {
            token = cookieMap.get("auto");
        }
        return token;
    }

    //对手机号进行脱敏
    public static String formatMobile(String mobile) {
        StringBuffer mobileButter = new StringBuffer();
        // mobile must be non-null. Up to 4 characters gives just "****"; longer values keep the
        // first 3 and last 4, so "13812345678" becomes "138****5678". Short values overlap:
        // "12345" becomes "123****2345".
        if (mobile.length() <= 4) {
            mobileButter.append("****");
        } else {
            mobileButter.append(new StringBuffer(mobile).substring(0, 3))
                    .append("****")
                    .append(new StringBuffer(mobile).substring(mobile.length() - 4, mobile.length()));
        }
        return mobileButter.toString();
    }

    //退出登陆
    public static void logout() {
        if (YoushaaApplication.getApplication().getUserInfo() != null) {
            // The id is copied before setUserInfo(null) below clears the in-memory user, so the
            // background thread still has it.
            final String userId = YoushaaApplication.getApplication().getUserInfo().id;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // 删除友盟别名
                        PushAgent.getInstance(YoushaaApplication.getApplication()).removeAlias(
                                userId, "KAIXIN");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }

        UserSharePrefence userSharePrefence = new UserSharePrefence(YoushaaApplication.getApplication());
        // The order matters: shared preferences, in-memory user and stored JSON are all cleared
        // before the cookies are rewritten.
        userSharePrefence.clearInfo();
        YoushaaApplication.getApplication().setUserInfo(null);
        saveLoginUserInfo(null);

        // City and mall IDs are read from the cookies before setCookie wipes them and passes them
        // back. Only the auto token is dropped.
        CommonUtils.setCookie(null, CommonUtils.getCookieAppCityId(), CommonUtils.getCookieAppMallId());
        YoushaaNativeApi.getInstance().openMall();
    }

    //编辑车牌号底部对话框--我的车牌号
    public static Dialog createButtomDialog(final Activity context, final LinearLayout notbindcarlayout, final LinearLayout bindcarlayout) {
        final Dialog bottomDialog = new Dialog(context, R.style.time_dialog);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(true);
        // The sheet sits at the bottom. Its width is set to the full screen at the end, once the
        // content is in place.
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);

        View v = LayoutInflater.from(context).inflate(R.layout.bottom_three_btn_layout, null);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.buttom_btn_layout);
        //将xml文件中的每一个控件拿出来后直接写成Button之类的就行了
        Button cancle = (Button) v.findViewById(R.id.buttom_btn_cancle);
        Button update = (Button) v.findViewById(R.id.buttom_btn_update);
        Button unbinding = (Button) v.findViewById(R.id.buttom_btn_unbinding);

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //先判断登陆没有---我的车牌
                if (!new UserSharePrefence(context).getLogin()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    context.startActivityForResult(new Intent(context, BindingLicensePlateNumberActivity.class), 1);
                }

                bottomDialog.dismiss();
            }
        });

        unbinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomDialog.dismiss();
                // The sheet closes first, then a loading dialog covers the unbind request; both
                // callbacks dismiss it.
                final Dialog dl = createLoadingDialog(context);
                dl.show();
                UpCarNo upCarNo = new UpCarNo(new UserSharePrefence(context).getResponseToken(), "0");
                upCarNo.asyncRequest(context, new IRestApiListener<UpCarNo.Response>() {

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, UpCarNo.Response response) {
                        showWebApiMessage(context, response, "解绑失败");
                        dl.dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, UpCarNo.Response response) {
                        dl.dismiss();
                        if (response.isSucceed()) {
                            showWebApiMessage(context, response, "解绑成功");
                            // Assumes a logged-in user in memory. The car number is cleared there
                            // and saved, so reloadLoginUserInfo also sees the unbound state.
                            YoushaaApplication.getApplication().getUserInfo().carno = null;
                            saveLoginUserInfo(YoushaaApplication.getApplication().getUserInfo());
                            try {
                                // Errors from the caller-supplied layouts are printed, not
                                // rethrown, after the unbind has already been saved.
                                notbindcarlayout.setVisibility(View.VISIBLE);
                                bindcarlayout.setVisibility(View.GONE);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            showWebApiMessage(context, response, "解绑失败");
                        }
                    }
                });
            }

        });

        bottomDialog.setContentView(layout);
        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高

        WindowManager.LayoutParams p = bottomDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Display width in pixels; setAttributes below applies it, because changing the params
        // object alone does not resize the window.
        p.width = d.getWidth(); // 宽度设置为全屏

        bottomDialog.getWindow().setAttributes(p);     //设置生效
        return bottomDialog;
    }

    //编辑车牌号底部对话框--扫码点车
    public static Dialog createButtomDialogForSweep(final Activity context, final LinearLayout notbindcarlayout, final TextView bindingtext, final TextView carnumbertext) {
        final Dialog bottomDialog = new Dialog(context, R.style.time_dialog);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(true);
        Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        View v = LayoutInflater.from(context).inflate(R.layout.bottom_three_btn_layout, null);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.buttom_btn_layout);
        //将xml文件中的每一个控件拿出来后直接写成Button之类的就行了
        Button cancle = (Button) v.findViewById(R.id.buttom_btn_cancle);
        Button update = (Button) v.findViewById(R.id.buttom_btn_update);
        Button unbinding = (Button) v.findViewById(R.id.buttom_btn_unbinding);

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //先判断登陆没有---扫码车牌
                if (!new UserSharePrefence(context).getLogin()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    context.startActivityForResult(new Intent(context, BindingLicensePlateNumberActivity.class), 1);
                }

                bottomDialog.dismiss();
            }
        });

        unbinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomDialog.dismiss();
                final Dialog dl = createLoadingDialog(context);
                dl.show();
                UpCarNo upCarNo = new UpCarNo(new UserSharePrefence(context).getResponseToken(), "0");
                upCarNo.asyncRequest(context, new IRestApiListener<UpCarNo.Response>() {

                    @Override
                    public void onFailure(int statusCode, Throwable throwable, UpCarNo.Response response) {
                        showWebApiMessage(context, response, "解绑失败");
                        dl.dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, UpCarNo.Response response) {
                        dl.dismiss();
                        if (response.isSucceed()) {
                            showWebApiMessage(context, response, "解绑成功");
                            // The same in-memory user and stored JSON update as the other sheet,
                            // so both screens read the same unbound state.
                            YoushaaApplication.getApplication().getUserInfo().carno = null;
                            saveLoginUserInfo(YoushaaApplication.getApplication().getUserInfo());
                            try {
                                notbindcarlayout.setVisibility(View.VISIBLE);
                                carnumbertext.setVisibility(View.GONE);
                                bindingtext.setText(R.string.parking_position_not_binding_sign);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            showWebApiMessage(context, response, "解绑失败");
                        }
                    }
                });
            }

        });

        bottomDialog.setContentView(layout);
        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高

        WindowManager.LayoutParams p = bottomDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为全屏

        bottomDialog.getWindow().setAttributes(p);     //设置生效
        return bottomDialog;
    }

    //验证邮箱
    public static boolean isEmail(String eMail) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(eMail);
        return m.matches();

    }

    public static boolean isNumeric(String str) {
        // matches() must cover the whole string, so "123" is true and "12a", "-1" and "1.5" are
        // false. The empty string is also true, because '*' allows zero digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();

    }
}
