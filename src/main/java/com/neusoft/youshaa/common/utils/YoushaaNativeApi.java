/*
 * Serves as the bridge object whose @JavascriptInterface methods a web page calls to open native
 * screens. Most calls start an activity at once through the weakly held application context, many
 * of them by delegating to MapNavigatorUtil. Two calls fan out to the registered
 * YoushaaNativeApiListener list: openMall runs the listeners directly on the calling thread, while
 * setMapSearchResult copies its arguments into a Bundle and posts them to JsApiHandler, which
 * calls each listener on its looper thread. A single process-wide instance is created lazily
 * through a holder class.
 */
package com.neusoft.youshaa.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.FreeWIFIActivity;
import com.neusoft.youshaa.activity.ShopPayActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.activity.parking.ParkingFindCarActivity;
import com.neusoft.youshaa.activity.parking.ParkingUpLoadActivity;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.db.modle.DBParkingInformation;
import com.neusoft.youshaa.webapi.GetUserInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * H5与native交互的接口
 */
public class YoushaaNativeApi {
    /**
     * Points at the application context. Each entry point returns silently if the reference has
     * been cleared.
     */
    private WeakReference<Context> mContext;
    private JsApiHandler jsApiHandler;
    /**
     * Changed only under this object's lock, by add, remove and clear, and read under the same
     * lock by openMall.
     */
    private List<YoushaaNativeApiListener> youshaaNativeApiListenerList;

    private static final int SET_MAP_SEARCH_RESULT_MSG = 7;

    /**
     * The instance is built when getInstance first touches this holder class, and the JVM's class
     * initialisation makes that creation happen once.
     */
    private static class YoushaaNativeApiContainer {
        private volatile static YoushaaNativeApi instance = new YoushaaNativeApi();
    }

    private YoushaaNativeApi() {
        youshaaNativeApiListenerList = new ArrayList<>();
        mContext = new WeakReference<Context>(YoushaaApplication.getApplication());
        // JsApiHandler calls Handler's no-argument constructor, which binds to the Looper of the
        // current thread. The first getInstance call must therefore happen on a thread with a
        // Looper, normally the main thread, or construction throws.
        jsApiHandler = new JsApiHandler(mContext.get());
    }

    public static YoushaaNativeApi getInstance() {
        return YoushaaNativeApiContainer.instance;
    }

    /**
     * Adding the same listener twice registers it twice, so it receives each event twice. Removal
     * drops only the first matching entry.
     */
    public synchronized void addYoushaaNativeApiListener(YoushaaNativeApiListener youshaaNativeApiListener) {
        this.youshaaNativeApiListenerList.add(youshaaNativeApiListener);
    }

    public synchronized void removeYoushaaNativeApiListener(YoushaaNativeApiListener youshaaNativeApiListener) {
        this.youshaaNativeApiListenerList.remove(youshaaNativeApiListener);
    }

    public synchronized void clearYoushaaNativeApiListener() {
        this.youshaaNativeApiListenerList.clear();
    }

    @JavascriptInterface
    public synchronized void openMall() {
        for (YoushaaNativeApiListener youshaaNativeApiListener : youshaaNativeApiListenerList) {
            try {
                youshaaNativeApiListener.onOpenMall();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void openFilm() {
        // The movie address is read from YoushaaUrlHelper at call time, so it follows any root URL
        // set earlier.
        Context context = mContext.get();
        if (context != null) {
            Intent intent = new Intent(context, WebBrowseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", YoushaaUrlHelper.getMovieURL());
            context.startActivity(intent);
        }
    }

    /**
     * 查车
     */
    @JavascriptInterface
    public void openParkingAssistant(String mallID) {
        Context context = mContext.get();
        if (context != null) {
            // When no user is logged in, the query uses an empty user id and so matches only
            // records stored with an empty userID.
            GetUserInfo.UserInfo userInfo = YoushaaApplication.getApplication().getUserInfo();
            String userID = "";
            if (userInfo != null) {
                userID = userInfo.id;
            }
            YoushaaHelperDB instance = YoushaaHelperDB.getInstance();

            // Selects this user's undeleted parking records for the mall, newest first. Only
            // whether the list is empty decides the next screen.
            List<DBParkingInformation> parkingInformationList = instance.queryDBOrderByData(DBParkingInformation.class,
                    "addTime desc", "deleted = '0' AND userID = ? AND mallID = ?",
                    new String[]{userID, mallID != null ? mallID : ""});
            // With a saved record the find-car screen opens; otherwise the upload screen opens so
            // a new parking spot can be recorded.
            if (parkingInformationList != null && parkingInformationList.size() > 0) {
                Intent intent = new Intent(context, ParkingFindCarActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("sweep_find_car", "sweep_find_car");
                // The raw mallID goes into the extra, so it may be null even though the query used
                // an empty string in its place.
                intent.putExtra("mallID", mallID);
                context.startActivity(intent);

            } else {
                Intent intent = new Intent(context, ParkingUpLoadActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("sweep_parking_up", "sweep_parking_up");
                intent.putExtra("mallID", mallID);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 收银机积分
     */
    @JavascriptInterface
    public void openReceiptsIntegral() {
        // Unlike openFilm, the page address here is fixed and does not follow YoushaaUrlHelper's
        // root URL.
        Context context = mContext.get();
        if (context != null) {
            Intent intent = new Intent(context, WebBrowseActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("url", "http://www.receipt-points.example");
            context.startActivity(intent);
        }
    }

    /**
     * 免费WiFi
     * @param mallName    商场名称
     * @param ssid        Wi-Fi名称
     * @param password    Wi-Fi密码
     * @param encryption  Wi-Fi的加密方式
     */
    @JavascriptInterface
    public void openFreeWiFi(String mallName,String ssid,String password,String encryption){
        // The four strings are forwarded as given, without checks, for FreeWIFIActivity to use.
        Context context = mContext.get();
        if (context != null){
            Intent intent = new Intent(context, FreeWIFIActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mallName",mallName);
            intent.putExtra("ssid",ssid);
            intent.putExtra("password",password);
            intent.putExtra("encryption",encryption);
            context.startActivity(intent);
        }
    }

    /**
     * @param poid 商场内POI ID 优先使用
     * @param mallPID 商场POI ID
     * @param shopName 商场名称
     * @param floorID 楼层
     * @param longitude 经度
     * @param latitude  纬度
     */
    @JavascriptInterface
    public void openIndoorMap(String poid, String mallPID, String shopName, int floorID, double longitude, double latitude) {
        Context context = mContext.get();
        if (context != null) {
            // The primitive arguments are boxed, so a position of exactly 0,0 attaches no user
            // position under directIntoIndoorMap's rule. poid is passed last, as poiId.
            MapNavigatorUtil.directIntoIndoorMap(context, mallPID, shopName, floorID, longitude, latitude, poid);
        }
    }

    /**
     * @param mallPID    商城pid
     * @param fromName   起点名称
     * @param fromPoiId  目前所在的商铺Id,
     * @param fromFloor  目前所在楼层，
     * @param fromLng    目前所在的经度,
     * @param fromLat    目前所在的纬度，
     * @param toName     需要导航到商铺的名称,
     * @param toPoiId    需要导航到商铺的POIID,
     * @param toFloor    需要导航到商铺的楼层，
     * @param toLng      需要导航到商铺的经度,
     * @param toLat      需要导航到商铺的纬度
     */
    @JavascriptInterface
    public void openIndoorNavigation(String mallPID, String fromName, String fromPoiId, int fromFloor, double fromLng, double fromLat, String toName, String toPoiId, int toFloor, double toLng, double toLat) {
        Context context = mContext.get();
        if (context != null) {
            // Only coordinates and floor IDs are forwarded to same-floor path planning, with
            // longitude as X and latitude as Y.
            MapNavigatorUtil.directlyIntoFloor(context, mallPID, mallPID, fromLng, fromLat, fromFloor, toLng, toLat, toFloor);
        }
    }

    /**
     * 在H5页面中深度嵌套的地图
     *
     * @param mallPID    商城pid
     * @param fromName   表示当前所属商城的名称
     * @param fromPoiId  表示当前所处商铺的POIID
     * @param fromFloor  表示当前所处的楼层
     * @param fromLng    表示当前经度
     * @param fromLat    表示当前纬度
     * @param selectName 表示需要回填给H5的商铺名称
     * @param selectPoiId    表示需要返回给H5的商铺poiID
     * @param selectFloor 表示需要返回给H5的商铺所处楼层
     * @param selectLng  表示需要返回给H5的商铺经度
     * @param selectLat  表示需要返回给H5的商铺纬度
     */

    @JavascriptInterface
    public void selectIndoorMapPosition(String mallPID, String fromName, String fromPoiId,
                                        int fromFloor, double fromLng, double fromLat,
                                        String selectName, String selectPoiId,
                                        int selectFloor, double selectLng, double selectLat) {
        Context context = mContext.get();
        if (context != null) {
            // Every argument is forwarded in the same order. The selected spot is dropped only
            // when both selectLng and selectLat are zero.
            MapNavigatorUtil.selectIndoorMapPosition(context, mallPID, fromName, fromPoiId, fromFloor, fromLng, fromLat, selectName,
                    selectPoiId, selectFloor, selectLng, selectLat);
        }
    }


    /**
     * @param latitude  纬度
     * @param longitude 经度
     * @param address   表示地址详情
     * @param placeName 表示地点的名称
     */
    @JavascriptInterface
    public void openOutdoorMap(double longitude, double latitude, String placeName, String address) {
        Context context = mContext.get();
        if (context != null) {
            // The longitude-then-latitude order matches showOutDoorMap's parameters.
            MapNavigatorUtil.showOutDoorMap(context, longitude, latitude, placeName, address);
        }

    }

    /**
     * 设置地图抽屉历史记录
     *
     * @param sid 历史记录ID
     * @param mallPID 商场PID
     * @param mallName 商场名称
     * @param shopID   POI ID
     * @param shopName 商铺名称
     * @param floorID  楼层ID
     * @param longitude 经度
     * @param latitude  纬度
     */
    @JavascriptInterface
    public void setMapSearchResult(String sid, String mallPID, String mallName, String shopID, String shopName, int floorID, double longitude, double latitude) {
        // Instead of calling listeners on the bridge thread, the values are copied into a Bundle
        // and posted. Listeners then run on JsApiHandler's looper thread in the order messages
        // arrive.
        Message message = jsApiHandler.obtainMessage(SET_MAP_SEARCH_RESULT_MSG);
        Bundle data = new Bundle();
        data.putString("sid", sid);
        data.putString("mallPID", mallPID);
        data.putString("mallName", mallName);
        data.putString("shopID", shopID);
        data.putString("shopName", shopName);
        data.putInt("floorID", floorID);
        data.putDouble("longitude", longitude);
        data.putDouble("latitude", latitude);
        message.setData(data);
        jsApiHandler.sendMessage(message);
    }

    /**
     * 支付中心订单付款跳转点
     *
     * @param orderNumber 订单号
     * @param order 订单信息
     */
    @JavascriptInterface
    public void PayJudgment(String orderNumber, String order) {
        Context context = mContext.get();
        // The pay screen opens only when the context is alive and both the order number and the
        // order text are non-empty; otherwise a failure toast is shown.
        if (context != null && !TextUtils.isEmpty(orderNumber) && !TextUtils.isEmpty(order)) {
            Intent intent = new Intent(context, ShopPayActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("order_id", orderNumber);
            intent.putExtra("order", order);
            context.startActivity(intent);
        } else {
            Toast.makeText(context,"订单获取失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A non-static inner class, so it reads the outer listener list directly when a message is
     * handled.
     */
    private class JsApiHandler extends Handler {
        private WeakReference<Context> contextWeakReference;

        public JsApiHandler(Context context) {
            contextWeakReference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case SET_MAP_SEARCH_RESULT_MSG:
                    // Each listener's exception is caught, so the remaining listeners still
                    // receive the result.
                    for (YoushaaNativeApiListener youshaaNativeApiListener : youshaaNativeApiListenerList) {
                        Log.i("aaaa", "SET_MAP_SEARCH_RESULT_MSG" + youshaaNativeApiListener.toString());
                        try {
                            // The int and doubles from the Bundle are boxed into the Integer and
                            // Double parameters. All eight keys are always written by
                            // setMapSearchResult.
                            youshaaNativeApiListener.onMapSearchResult(bundle.getString("sid"), bundle.getString("mallPID"),
                                    bundle.getString("mallName"), bundle.getString("shopID"), bundle.getString("shopName"),
                                    bundle.getInt("floorID"), bundle.getDouble("longitude"),bundle.getDouble("latitude") );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * onOpenMall is called on the bridge thread that invoked openMall, and onMapSearchResult on
     * JsApiHandler's looper thread.
     */
    public  interface  YoushaaNativeApiListener {
        public void onOpenMall();
        public void onMapSearchResult(String sid, String mallPID, String mallName, String shopID, String shopName, Integer floorID, Double longitude, Double latitude);
    }
}
