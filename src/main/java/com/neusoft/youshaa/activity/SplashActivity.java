/*
 * Splash screen that settles the user's city and mall before opening MainActivity. onCreate starts
 * repeated high-accuracy AMap location updates. The first successful fix stores the coordinates in
 * a cookie and calls getPosinfoPara. A location error skips the server and goes straight to
 * startMainActivity, and a failure to set up the client requests position info with zero
 * coordinates. getPosinfoPara stores the server's mall info in YoushaaApplication, and
 * checkCookieCityID picks the city in this order: the located city if it has an active mall, else
 * the last saved city, else the located city, else a fixed default. startMainActivity then writes
 * token, city and mall cookies, launches MainActivity and finishes the splash.
 */
package com.neusoft.youshaa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.webapi.GetCityList;
import com.neusoft.youshaa.webapi.PosinfoPara;
import com.neusoft.youshaa.webapi.core.IRestApiListener;

public class SplashActivity extends Activity implements AMapLocationListener {

    private static final String TAG = "SplashActivity";
    private AMapLocationClientOption mLocationOption;
    private AMapLocationClient mLocationClient;
    private PosinfoPara posinfoPara;
    private String locationCityName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        try {
            mLocationClient = new AMapLocationClient(getApplicationContext());
            mLocationClient.setLocationListener(this);
            //设置定位参数
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setNeedAddress(true);
            // Repeated updates every 2000 ms continue until onLocationChanged stops them; the
            // posinfoPara check there keeps a second fix from acting again.
            mLocationOption.setOnceLocation(false);
            mLocationOption.setWifiActiveScan(true);
            mLocationOption.setMockEnable(false);
            mLocationOption.setInterval(2000);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();

        } catch (Exception e) {
            // If the location client cannot be set up, the server is still asked with 0.0,0.0 so
            // the splash can continue.
            getPosinfoPara(0.0,0.0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions during teardown are swallowed; nulling the client makes a repeated call skip
        // the block.
        try{
            if(mLocationClient!=null){
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
                mLocationClient = null;
            }
        }catch (Exception e){
        }

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // 定位成功
        if(aMapLocation!=null && aMapLocation.getErrorCode() == 0){
            // 纬度lat, 经度lng
            Log.i(TAG,"" + aMapLocation.getLongitude()+","+ aMapLocation.getLatitude());

            // posinfoPara is set by the first request, so later fixes neither send another request
            // nor start MainActivity again.
            if(posinfoPara==null){
                // 将经纬度设置到Cookie中
                CommonUtils.setCookie(aMapLocation.getLongitude(), aMapLocation.getLatitude());
                getPosinfoPara(aMapLocation.getLongitude(),aMapLocation.getLatitude());
            }
        }else{
            // Passing null makes checkCookieCityID reset the mall info and fall back to the saved
            // or default city.
            checkCookieCityID(null);// 采用Cookie城市ID
            // 无法定位
            startMainActivity();
        }
        // Updates are stopped after every callback, whether it was a success or an error.
        mLocationClient.stopLocation();
    }

    private void startMainActivity(){
        UserSharePrefence preferences = new UserSharePrefence(this);
        //如果是生产，则清空id
        String rootUrl = YoushaaHelperDB.getInstance().getConfigurationValue("ROOT_URL");
        // Stored user info is cleared only when the configured root URL equals this one specific
        // value.
        if(!TextUtils.isEmpty(rootUrl) && rootUrl.equals("http://t.mall-portal.example")){
            preferences.clearInfo();
        }
        // The token cookie is set only for a logged-in user. City id and mall id come from what
        // checkCookieCityID stored in the application, which every caller runs before reaching
        // this method.
        CommonUtils.setCookie(preferences.getLogin()?preferences.getResponseToken():null,
                YoushaaApplication.getApplication().getCityInfo().city_id,
                YoushaaApplication.getApplication().getPosinfoList().mall_id);
        // 商城版跳转,刷新webView,调用Js
        if(getIntent().getBooleanExtra("refreshWebView",false)){
            YoushaaNativeApi.getInstance().openMall();
        }
        Log.i(TAG,"Cookie:"+ CommonUtils.getCookies().keySet().toString());

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity instead of stacking a
        // new one on them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除所有窗口

        // This is non-null only when the located city had no active mall; otherwise MainActivity
        // receives null.
        intent.putExtra("locationCityName",locationCityName);
        startActivity(intent);
        SplashActivity.this.finish();
    }

    /**
     *  获取posinfo接口数据
     */
    private void getPosinfoPara(double lng, double lat){
        UserSharePrefence userSharePrefence = new UserSharePrefence(this);
        posinfoPara = new PosinfoPara();
        // The request carries the stored token and the coordinates as strings, for example 0.0
        // becomes "0.0".
        posinfoPara.getRequest().client_token = userSharePrefence.getToken();
        posinfoPara.getRequest().lng = String.valueOf(lng);
        posinfoPara.getRequest().lat = String.valueOf(lat);
        // user_id is sent only when user info is already loaded.
        if(YoushaaApplication.getApplication().getUserInfo() != null){
            posinfoPara.getRequest().user_id = YoushaaApplication.getApplication().getUserInfo().id;
        }
        // 设置超时时间
        posinfoPara.setConnectTimeout(1500);
        // Short 1500 ms limits keep the splash from waiting long; a failed request still reaches
        // MainActivity through onFailure.
        posinfoPara.setResponseTimeout(1500);

        posinfoPara.asyncRequest(this,new IRestApiListener<PosinfoPara.Response>(){
            @Override
            public void onFailure(int statusCode, Throwable throwable, PosinfoPara.Response response) {
                //posinfoPara.getRequest的接口失败时，清空保存的mall_id和mall_name
                YoushaaApplication.getApplication().setPosinfoList(new PosinfoPara.PosinfoList());
                checkCookieCityID(null);// 采用Cookie城市ID
                startMainActivity();
            }

            @Override
            public void onSuccess(int statusCode, PosinfoPara.Response response) {
                if(response.isSucceed() && response.result!=null) {
                    //将posinfoPara.getRequest接口的返回结果保存在application里面
                    YoushaaApplication.getApplication().setPosinfoList(response.result.posinfolist);
                    // The returned city is ignored here; the call is made for its side effects on
                    // the application's city and mall info.
                    checkCookieCityID(response.result);// 采用Cookie城市ID
                    // 设置mall_id
                    if(response.result.posinfolist != null){
                        // checkCookieCityID runs again here only so its chosen city_id can go into
                        // the cookie alongside the returned mall_id.
                        CommonUtils.setCookie(CommonUtils.getCookieAuto(),
                                checkCookieCityID(response.result).city_id,
                                response.result.posinfolist.mall_id);
                    }
                } else {
                    checkCookieCityID(null);// 采用Cookie城市ID
                }
                // Reached for both a succeeded and an unsucceeded response, so the splash always
                // moves on.
                startMainActivity();
            }
        });
    }

    /**
     * Picks the city in priority order, stores it in the application and returns it. Mall id and
     * name are cleared whenever the located city is not the one used. Example: located city with
     * isactive false and an empty CITY_ID_LAST gives the located city, records its name in
     * locationCityName and clears the mall fields.
     */
    private GetCityList.CityInfo checkCookieCityID(PosinfoPara.PosinfoParaResult posinfoParaResult) {
        GetCityList.CityInfo cityInfo = new GetCityList.CityInfo();
        PosinfoPara.PosinfoList posinfoList = (posinfoParaResult == null) ? null : posinfoParaResult.posinfolist;
        if (posinfoList != null) {
            //如果当前城市有运营中的mall的话，则使用定位到的城市id
            if (!TextUtils.isEmpty(posinfoList.city_id) && posinfoParaResult.isactive != null && posinfoParaResult.isactive) {
                cityInfo.city_id = posinfoList.city_id;
                cityInfo.city_name = posinfoList.city_name;
            } else { //如果当前城市没有运营中的mall，则清空mall_id和mall_name; 城市id暂时保持原样
                YoushaaApplication.getApplication().getPosinfoList().mall_id = null;
                YoushaaApplication.getApplication().getPosinfoList().mall_name = null;
            }
        } else { //如果没有请求到posinfoPara.getRequest的数据，则清空mall_id和mall_name; 城市id暂时保持原样
            YoushaaApplication.getApplication().setPosinfoList(new PosinfoPara.PosinfoList());
        }

        //第一步：使用上次保存的city_id
        if (TextUtils.isEmpty(cityInfo.city_id)) {
            // Falls back to the city saved earlier under CITY_ID_LAST and CITY_NAME_LAST.
            cityInfo.city_id = YoushaaHelperDB.getInstance().getConfigurationValue("CITY_ID_LAST");
            cityInfo.city_name = YoushaaHelperDB.getInstance().getConfigurationValue("CITY_NAME_LAST");
            //未使用定位到的城市时，清空mall_id和mall_name
            YoushaaApplication.getApplication().getPosinfoList().mall_id = null;
            YoushaaApplication.getApplication().getPosinfoList().mall_name = null;
        }

        //第二步：定位到的城市有有效的city_id
        if (TextUtils.isEmpty(cityInfo.city_id)) {//如果还没找到有效的city_id，则获取接口返回的当前城市的city_id
            // posinfoParaResult is non-null in this branch because posinfoList was read from it,
            // so the isactive check below is reached only with a result.
            if (posinfoList != null && !TextUtils.isEmpty(posinfoList.city_id)) {
                cityInfo.city_id = posinfoList.city_id;
                cityInfo.city_name = posinfoList.city_name;

                //如果当前城市没有运营中的mall，则将当前城市名保存起来，后续用于
                // （1）mall定位成功页面，当前定位城市没有运营中的mall时
                // （2）mall首页，用于显示定位的城市名称
                if (posinfoParaResult.isactive != null && !posinfoParaResult.isactive) {
                    locationCityName = cityInfo.city_name;
                }

            } else {//如果定位失败，则设置默认city_id:大连
                // Fixed default city, used when neither a saved nor a located city id exists.
                cityInfo.city_id = "210200";
                cityInfo.city_name = "大连";
            }
            //清空mall_id和mall_name
            YoushaaApplication.getApplication().getPosinfoList().mall_id = null;
            YoushaaApplication.getApplication().getPosinfoList().mall_name = null;
        }

        // Stored before returning so startMainActivity can read the city id from the application.
        YoushaaApplication.getApplication().setCityInfo(cityInfo);
        return cityInfo;
    }
}
