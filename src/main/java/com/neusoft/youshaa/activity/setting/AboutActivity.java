/*
 * Shows the app version and, after three quick taps on the logo image, logs the user out, clears
 * the last-used city, toggles the root URL between two servers, saves it, and starts a location
 * lookup. The location client is built in initView but only started by that tap. onLocationChanged
 * takes one result, stops the client, and then either asks for position info with the coordinates
 * or falls back right away. Every path ends in checkCookieCityID, which picks a city and stores it
 * in the application object. It then reaches switchServiceDone, which writes the city and mall
 * into the cookie and reopens the mall.
 */
package com.neusoft.youshaa.activity.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.webapi.GetCityList;
import com.neusoft.youshaa.webapi.PosinfoPara;
import com.neusoft.youshaa.webapi.core.IRestApiListener;

public class AboutActivity extends BaseActivity implements AMapLocationListener {

    private TitleLayout titleLayout;
    private View aboutImg;
    private TextView textView;

    private static final String TAG = "AboutActivity";
    /**
     * Counts the current run of taps on the image, paired with clickTime, the time of the previous
     * tap.
     */
    private int clickCount;
    private long clickTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client and swallows any exception so teardown goes on; the null
        // check covers the case where construction in initView threw.
        try {
            if (null != mLocationClient) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads versionName from this app's own package info. It returns an empty string when the name
     * is null or empty, and also when the lookup throws, because versionName then keeps its
     * initial value.
     */
    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    @Override
    public void initView() {

        titleLayout = (TitleLayout) findViewById(R.id.about_title);
        aboutImg = findViewById(R.id.about_img);
        textView = (TextView) findViewById(R.id.about_text);
        textView.setText("版本v" + getAppVersionName(this));

        // Only configures the client; nothing is requested until the triple tap calls
        // startLocation. The options ask for repeated fixes every 2000 ms, but onLocationChanged
        // stops the client after its first callback.
        try {
            mLocationClient = new AMapLocationClient(getApplicationContext());
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否返回地址信息
            mLocationOption.setNeedAddress(true);
            //设置是否只定位一次
            mLocationOption.setOnceLocation(false);
            //设置是否强制刷新WIFI
            mLocationOption.setWifiActiveScan(true);
            //设置是否允许模拟位置
            mLocationOption.setMockEnable(false);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
        } catch (Exception e) {

        }
    }


    @Override
    public void initEvent() {
        titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aboutImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap within 1000 ms of the previous one extends the run; a longer gap restarts
                // it at 1. Example: taps at 0, 600 and 1100 ms give counts 1, 2 and 3. The very
                // first tap always starts at 1, since clickTime is 0.
                if (System.currentTimeMillis() - clickTime < 1000) {
                    clickCount++ ;
                } else {
                    clickCount = 1;
                }

                clickTime = System.currentTimeMillis();

                if (clickCount == 3) {
                    // Resetting to 0 means a fourth quick tap starts a new run at 1 rather than
                    // reaching 4, which would never match the check.
                    clickCount = 0;
                    CommonUtils.logout();
                    // With the saved last city cleared, step 2 of checkCookieCityID finds nothing
                    // and falls through to the position-list city or the fixed default.
                    YoushaaHelperDB.getInstance().setConfigurationValue("CITY_ID_LAST", "");
                    YoushaaHelperDB.getInstance().setConfigurationValue("CITY_NAME_LAST", "");
                    // Toggles the server: the production root switches to development, and any
                    // other value switches to production.
                    if (YoushaaUrlHelper.getRootUrl().equals("http://www.mall-portal.example")) {
                        YoushaaUrlHelper.setRootUrl("http://t.mall-portal.example");
                        CommonUtils.ShowToast(v.getContext(), "数据访问已切换为开发服务器", Toast.LENGTH_LONG);
                    } else {
                        YoushaaUrlHelper.setRootUrl("http://www.mall-portal.example");
                        CommonUtils.ShowToast(v.getContext(), "数据访问已切换为正式服务器", Toast.LENGTH_LONG);
                    }
                    // Persists the new root under ROOT_URL.
                    YoushaaHelperDB.getInstance().setConfigurationValue("ROOT_URL", YoushaaUrlHelper.getRootUrl());

                    // Starts the lookup; its callback finishes the server switch.
                    mLocationClient.startLocation();
                }

            }
        });
    }

    @Override
    public View getTitleLayout() {
        return titleLayout;
    }

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // Error code 0 marks a successful fix. Any other code, or a null result, chooses the city
        // with no position data and finishes the switch immediately.
        if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
            Log.i(TAG, aMapLocation.getLongitude() + "," + aMapLocation.getLatitude());
            CommonUtils.setCookie(aMapLocation.getLongitude(), aMapLocation.getLatitude());
            getPosinfoPara(aMapLocation.getLongitude(), aMapLocation.getLatitude());
        } else {
            checkCookieCityID(null);
            switchServiceDone();
        }

        // Stops after the first callback whatever its result, so each triple tap yields a single
        // fix.
        mLocationClient.stopLocation();

    }


    /**
     * Sends the token, the coordinates and, when a user is logged in, the user id. Connect and
     * response timeouts are both 1500 ms, and a failure falls back to an empty position list.
     */
    private void getPosinfoPara(double lng, double lat) {
        UserSharePrefence userSharePrefence = new UserSharePrefence(this);
        final PosinfoPara posinfoPara = new PosinfoPara();

        posinfoPara.getRequest().client_token = userSharePrefence.getToken();
        posinfoPara.getRequest().lng = String.valueOf(lng);
        posinfoPara.getRequest().lat = String.valueOf(lat);
        if (YoushaaApplication.getApplication().getUserInfo() != null) {
            posinfoPara.getRequest().user_id = YoushaaApplication.getApplication().getUserInfo().id;
        }

        posinfoPara.setConnectTimeout(1500);
        posinfoPara.setResponseTimeout(1500);

        posinfoPara.asyncRequest(this, new IRestApiListener<PosinfoPara.Response>() {
            @Override
            public void onFailure(int statusCode, Throwable error, PosinfoPara.Response response) {
                // Installs an empty list first, because checkCookieCityID and switchServiceDone
                // read and write mall fields on the application's position list.
                YoushaaApplication.getApplication().setPosinfoList(new PosinfoPara.PosinfoList());
                checkCookieCityID(null);
                switchServiceDone();
            }

            @Override
            public void onSuccess(int statusCode, PosinfoPara.Response response) {

                // Stores the response's position list on the application before checkCookieCityID
                // clears or keeps its mall fields.
                if (response.isSucceed() && response.result != null) {

                    //保存当前 位置信息/总坛 到Application
                    YoushaaApplication.getApplication().setPosinfoList(response.result.posinfolist);

                    checkCookieCityID(response.result);

                    if (response.result.posinfolist != null) {
                        // Sets the cookie from the auto cookie value, the city id returned by
                        // checkCookieCityID and the list's mall_id; switchServiceDone afterwards
                        // sets it again.
                        CommonUtils.setCookie(CommonUtils.getCookieAuto(), checkCookieCityID(response.result).city_id, response.result.posinfolist.mall_id);
                    }
                } else {
                    checkCookieCityID(null);
                }
                switchServiceDone();
            }
        });
    }

    /**
     * Chooses the current city in three steps, stores it with setCityInfo and returns it. A
     * position-list city is used only when its city_id is non-empty and isactive is true.
     * Otherwise it takes the saved last city, then the list's own city_id, then a fixed default.
     * Whenever the city does not come from that first step, mall_id and mall_name on the
     * application's list are cleared. Example: the list has a city, isactive is false and no city
     * is saved, so the result is the list's city with no mall.
     */
    private GetCityList.CityInfo checkCookieCityID(PosinfoPara.PosinfoParaResult posinfoParaResult) {

        GetCityList.CityInfo cityInfo = new GetCityList.CityInfo();
        PosinfoPara.PosinfoList posinfoList = posinfoParaResult == null ? null : posinfoParaResult.posinfolist;

        //  1.配送中心 城市ID为空&非热点城市 或者 服务器未返回PosinfoList,清空掉 找到的 总坛信息;
        if (posinfoList != null) {
            if (!TextUtils.isEmpty(posinfoList.city_id) && posinfoParaResult.isactive != null && posinfoParaResult.isactive) {
                cityInfo.city_id = posinfoList.city_id;
                cityInfo.city_name = posinfoList.city_name;
            } else {
                YoushaaApplication.getApplication().getPosinfoList().mall_id = null;
                YoushaaApplication.getApplication().getPosinfoList().mall_name = null;
            }
        } else {
            // With no list, an empty one is installed so the later mall clearing and
            // switchServiceDone have an object to work on.
            YoushaaApplication.getApplication().setPosinfoList(new PosinfoPara.PosinfoList());
        }

        //  2.如果未找到 热点城市则取 最后一次使用城市;
        if (TextUtils.isEmpty(cityInfo.city_id)) {
            cityInfo.city_id = YoushaaHelperDB.getInstance().getConfigurationValue("CITY_ID_LAST");
            cityInfo.city_name = YoushaaHelperDB.getInstance().getConfigurationValue("CITY_NAME_LAST");

            YoushaaApplication.getApplication().getPosinfoList().mall_id = null;
            YoushaaApplication.getApplication().getPosinfoList().mall_name = null;
        }
        //  3.如果仍无城市,则取 配送中心的城市,否则取默认城市;
        if (TextUtils.isEmpty(cityInfo.city_id)) {
            if (posinfoList != null && !TextUtils.isEmpty(posinfoList.city_id)) {
                cityInfo.city_id = posinfoList.city_id;
                cityInfo.city_name = posinfoList.city_name;
            } else {
                cityInfo.city_id = "210200";
                cityInfo.city_name = "大连";
            }

            YoushaaApplication.getApplication().getPosinfoList().mall_id = null;
            YoushaaApplication.getApplication().getPosinfoList().mall_name = null;
        }

        YoushaaApplication.getApplication().setCityInfo(cityInfo);

        return cityInfo;
    }

    private void switchServiceDone() {
        // Passes null first, then the city id and mall id that checkCookieCityID just left in the
        // application state; openMall runs after these cookies are set.
        CommonUtils.setCookie(null, YoushaaApplication.getApplication().getCityInfo().city_id, YoushaaApplication.getApplication().getPosinfoList().mall_id);
        Log.i(TAG, "Cookie:" + CommonUtils.getCookies().toString());
        YoushaaNativeApi.getInstance().openMall();
    }

}
