/*
 * Launches the indoor and outdoor map screens from anywhere in the app, and runs an indoor keyword
 * search whose result comes back through a callback. Each launcher packs its arguments into an
 * AliMapContext or into intent extras, then starts the target activity as a new task. The keyword
 * search creates a data manager for the mall, clears its cache and requests the mall data. When
 * loading ends, it runs the query on the shared static IndoorSearchManager and passes the result
 * array to the caller's searchEndListener. Concurrent searches share the static search manager and
 * the last-result field.
 */
package com.neusoft.youshaa.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.gaode.indoormap.manager.IndoorDataListener;
import com.gaode.indoormap.manager.IndoorDataManager;
import com.gaode.indoormap.model.IndoorBuilding;
import com.gaode.indoormap.model.MallData;
import com.gaode.indoormap.searchengine.IndoorE;
import com.gaode.indoormap.searchengine.IndoorSearchManager;
import com.neusoft.youshaa.activity.indoormap.IndoorMapActivity;
import com.neusoft.youshaa.activity.indoormap.IndoorPathActivity;
import com.neusoft.youshaa.activity.indoormap.MapLocationActivity;
import com.neusoft.youshaa.common.Constant;
import com.neusoft.youshaa.map.AliMapContext;

public class MapNavigatorUtil {

    //ATM的typeCode
    public static int ATM_TYPE = 160300;
    //卫生间的typeCode
    public static int TOILET_TYPE = 200300;
    //问询处的typeCode
    public static int INFORMATION_TYPE = 980452;
    //婴儿室的typeCode
    public static int BABY_TYPE = 200304;
    //出口的typeCode
    public static int EXIT_TYPE = 990800;
    //建筑物入口的typeCode
    public static int BUILDING_GATE_TYPE = 991000;
    //建筑物出入口的typeCode
    public static int BUILDING_FRONT_GATE_TYPE = 991001;
    //电梯的typeCode
    public static int ESCALATOR_TYPE = -123458;
    //扶梯的typeCode
    public static int[] ESCALATOR_TYPES = {990200, 990300, 990500};

    /**
     * One search engine is shared by every keyword search. Each search calls init with the loaded
     * building, runs the query and then calls free, in that order.
     */
    private static IndoorSearchManager searchManager = new IndoorSearchManager();

    /**
     * Holds the array from the most recent completed search. Each loadingEnd callback overwrites
     * it.
     */
    private static IndoorE[] resultList;

    /**
     * Replaced on each keyword search that gets past the PID check, so it refers to the latest
     * caller's listener.
     */
    private static searchEndListener mListener;

    /**
     * @param latitude  纬度
     * @param longitude 经度
     * @param address   表示地址详情
     * @param placeName 表示地点的名称
     */
    public static void showOutDoorMap(Context context, Double longitude, Double latitude, String placeName, String address) {
        // Longitude is the second parameter and latitude the third, even though the javadoc lists
        // latitude first. Callers must pass them in that order.
        Log.d("mapnav", "longitude=" + longitude + "latitude=" + latitude);
        Intent intent = new Intent(context, MapLocationActivity.class);
        // Required because callers such as YoushaaNativeApi pass the application context, and
        // starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("placeName", placeName);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    public static void directIntoIndoorMap(Context context, String mallPID, String mallName, Integer floorID, Double longitude, Double latitude, String poiId) {
        Intent intent = new Intent(context, IndoorMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AliMapContext inputData = new AliMapContext();
        inputData.setPID(mallPID);
        inputData.setName(mallName);
        // A user position is attached only when at least one coordinate is non-null and non-zero.
        // For example, latitude 0.0 with longitude 0.0 attaches nothing and opens the mall without
        // a marked spot, while latitude 0.0 with longitude 121.5 attaches one.
        if ((latitude != null && latitude != 0) || (longitude != null && longitude != 0)) {
            AliMapContext.PositionInfo info = new AliMapContext.PositionInfo(longitude, latitude, floorID, poiId, mallName);
            inputData.setUserInfo(info);
        }
        intent.putExtra("inputData", inputData);
        context.startActivity(intent);
    }


    /**
     * @param PID         当前商场的Pid
     * @param PIDName     当前商场的名称
     * @param serviceType 周边服务的typeCode
     * @param searchFlood 检索范围内的楼层
     */
    public static void searchService(Context context, String PID, String PIDName, int serviceType, int searchFlood) {
        Intent intent = new Intent();
        intent.setClass(context, IndoorMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // No user position is set here. The map receives only the mall, the service type to look
        // up and the floor range to search.
        AliMapContext inputData = new AliMapContext();
        inputData.setPID(PID);
        inputData.setName(PIDName);
        inputData.setSearchType(serviceType);//此接口为检索到的type
        inputData.setSearchFlood(searchFlood);//检索范围内的楼层
        intent.putExtra("inputData", inputData);
        inputData.setFromParking(true);
        context.startActivity(intent);
    }

    /**
     * 进入同楼层路线规划
     *
     * @param PID       当前商场的Pid
     * @param PIDName   当前商场的名称
     * @param fromX     起点的经度
     * @param fromY     起点的纬度
     * @param fromFlood 起点所在的楼层ID
     * @param toX       终点的经度
     * @param toY       终点的纬度
     * @param toFlood   终点所在的楼层ID
     */
    public static void directlyIntoFloor(Context context, String PID, String PIDName, double fromX, double fromY
            , int fromFlood, double toX, double toY, int toFlood) {
        Intent intent = new Intent();
        intent.setClass(context, IndoorPathActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AliMapContext inputData = new AliMapContext();
        inputData.setPID(PID);
        inputData.setName(PIDName);
        // Both endpoints carry a null poi id and an empty name, so the path screen gets only
        // coordinates and floor IDs for them. PositionInfo takes longitude, or X, first.
        AliMapContext.PositionInfo fromInfo = new AliMapContext.PositionInfo(fromX, fromY, fromFlood, null, "");
        inputData.setFromInfo(fromInfo);
        AliMapContext.PositionInfo toInfo = new AliMapContext.PositionInfo(toX, toY, toFlood, null, "");
        inputData.setToInfo(toInfo);
        intent.putExtra("inputData", inputData);
        context.startActivity(intent);
    }

    /**
     * 在抽屉中按关键字进行检索
     *
     * @param context  调用本方法的函数
     * @param PID      商城id
     * @param keyword  检索的关键字
     * @param floorId  当前楼层ID
     * @param listener 回调的接口
     */
    public static void indoorSearchByKeyword(final Context context, final String PID, final String keyword, final int floorId, final searchEndListener listener) {


        // An empty or null PID ends the search at once. The listener gets null on the calling
        // thread before the toast, and no data request is made.
        if (PID == null || PID.equals("")) {
            listener.setData(null);
            CommonUtils.ShowToast(context,"商城PID为空",Toast.LENGTH_LONG);
            return;
        }

        MallData data = new MallData(PID, PID);
        mListener = listener;
        // A new data manager is created on every call, so each search loads the mall data again
        // rather than reusing an earlier load.
        IndoorDataManager mIndoorManager = IndoorDataManager.CreateDataManager(data);
        // This static setter changes the folder for every data manager. It is set before the
        // request so the loaded data goes under Constant.cachePath.
        IndoorDataManager.setIndoorFolderPath(Constant.cachePath);
        // The listener is registered before requestIndoorData so that callbacks fired by the
        // request are not missed.
        mIndoorManager.addIndoorDataListener(new IndoorDataListener() {


            @Override
            public void loadingStart() {
                //商城信息开始读取回调函数
            }

            @Override
            public void loadingEnd(int errorCode, IndoorBuilding mIndoorBuilding) {
                // The errorCode and the building passed in are not read. The building is taken
                // from the manager, and the shared search manager is initialised, queried and
                // freed in turn.
                searchManager.init(context, mIndoorManager.getIndoorBuilding());
                resultList = searchManager.search(keyword, floorId, -1, -1, 1);
                searchManager.free();
                // The listener is called straight from the data-manager callback, not posted to
                // the main thread. Listeners that touch views must switch threads themselves.
                listener.setData(resultList);
            }

            @Override
            public void loadingError(int errorCode, final String msg) {
                // The listener gets null first. The error toast is then posted to the main looper,
                // because the callback's thread is not known to have a looper for Toast.
                listener.setData(null);
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        CommonUtils.ShowToast(context, msg, Toast.LENGTH_LONG);
                    }
                });
            }
        });
        //清除之前商场缓存
        mIndoorManager.clearCurrentCache();
        //开始请求商场数据
        mIndoorManager.requestIndoorData(context, false);
    }

    /**
     * 关键字检索结束的回调
     */
    public interface searchEndListener {
        /**
         * Receives null when the PID is empty or loading fails; otherwise it receives the array
         * returned by the search.
         */
        void setData(IndoorE[] data);
    }

    /**
     * @param isParking 表示从哪个搜索了商店
     */
    public static void searchStoreFromParking(Context context, String mallPID, String mallName, Integer floorID, Double longitude, Double latitude, String poiId, boolean isParking) {
        Intent intent = new Intent(context, IndoorMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AliMapContext inputData = new AliMapContext();
        inputData.setPID(mallPID);
        inputData.setName(mallName);
        // Uses the same rule as directIntoIndoorMap: the position is attached only if either
        // coordinate is non-null and non-zero. The only difference is that the caller chooses the
        // from-parking flag.
        if ((latitude != null && latitude != 0) || (longitude != null && longitude != 0)) {
            AliMapContext.PositionInfo info = new AliMapContext.PositionInfo(longitude, latitude, floorID, poiId, mallName);
            inputData.setUserInfo(info);
        }
        inputData.setFromParking(isParking);
        intent.putExtra("inputData", inputData);
        context.startActivity(intent);
    }

    /**
     * 在H5页面中深度嵌套的地图所对应的函数
     * @param context    调用本方法的函数
     * @param mallPID    商城id
     * @param fromPoiId  起点的poiID
     * @param fromFloor  起点所在楼层
     * @param fromName   起点的名字
     * @param fromLng    起点的经度
     * @param fromLat    起点的纬度
     * @param selectName 终点的名字
     * @param selectPoiId 终点的poiID
     * @param selectFloor 终点所在楼层
     * @param selectLng   终点的经度
     * @param selectLat   终点的纬度
     */
    public static void selectIndoorMapPosition(Context context,String mallPID,String fromName,String fromPoiId,
                                               int fromFloor,double fromLng,double fromLat,String selectName,
                                               String selectPoiId,int selectFloor,double selectLng,double selectLat){
        Intent intent = new Intent(context, IndoorMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AliMapContext inputData = new AliMapContext();
        inputData.setPID(mallPID);
        inputData.setName(mallPID);
        AliMapContext.PositionInfo fromInfo = new AliMapContext.PositionInfo(fromLng, fromLat, fromFloor, fromPoiId, fromName);
        inputData.setFromInfo(fromInfo);
        // The selected spot is skipped only when both coordinates are exactly zero. For example,
        // selectLat 0 with selectLng 121.5 still attaches it. The start position is always
        // attached.
        if (!(selectLat == 0 && selectLng == 0)) {
            AliMapContext.PositionInfo info = new AliMapContext.PositionInfo(selectLng, selectLat, selectFloor, selectPoiId, selectName);
            inputData.setUserInfo(info);
        }
        // Always true here, as in searchService, while directIntoIndoorMap leaves the flag unset.
        inputData.setFromParking(true);
        intent.putExtra("inputData", inputData);
        context.startActivity(intent);
    }



}
