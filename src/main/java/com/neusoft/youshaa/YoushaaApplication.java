/*
 * Holds the process-wide Application instance in a static field, so getApplication works from any
 * class, along with the session's logged-in user, position list and chosen city. onCreate restores
 * the saved user, turns push debug mode off, clears cookies and drops the native API listeners.
 * Only the user is persisted through setUserInfo. The position list and city exist only in memory
 * and are lost with the process.
 */
package com.neusoft.youshaa;

import android.app.Application;

import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.webapi.GetCityList;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.PosinfoPara;
import com.umeng.message.PushAgent;

/**
 * @ClassName: YoushaaApplication
 * @Description: The application
 */
public class YoushaaApplication extends Application {
    private GetUserInfo.UserInfo userInfo;
    private PosinfoPara.PosinfoList posinfoList;
    private GetCityList.CityInfo cityInfo;

    private static YoushaaApplication application;

    public YoushaaApplication() {
        // The static is assigned when the framework constructs the Application, so getApplication
        // returns null before that point.
        application = this;
    }

    public static YoushaaApplication getApplication() {
        return application;
    }

    public void onCreate() {
        super.onCreate();

        //reload the login info
        userInfo = CommonUtils.reloadLoginUserInfo();

        // umeng 推送调试模式 ，true：启用
        PushAgent.getInstance(this).setDebugMode(false);

        CommonUtils.clearCookie();

        //clear the listener
        YoushaaNativeApi.getInstance().clearYoushaaNativeApiListener();
    }

    public GetUserInfo.UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The user is saved as well as kept in memory, so the reloadLoginUserInfo call in the next
     * onCreate can restore it.
     */
    public void setUserInfo(GetUserInfo.UserInfo userInfo) {
        this.userInfo = userInfo;
        CommonUtils.saveLoginUserInfo(userInfo);
    }

    public PosinfoPara.PosinfoList getPosinfoList() {
        return posinfoList;
    }

    public void setPosinfoList(PosinfoPara.PosinfoList posinfoList) {
        this.posinfoList = posinfoList;
    }

    public GetCityList.CityInfo getCityInfo() {
        return cityInfo;
    }

    public void setCityInfo(GetCityList.CityInfo cityInfo) {
        this.cityInfo = cityInfo;
    }
}
