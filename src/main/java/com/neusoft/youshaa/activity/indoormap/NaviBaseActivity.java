package com.neusoft.youshaa.activity.indoormap;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.NaviType;
import com.amap.api.navi.model.NaviLatLng;

/**
 * 驾车导航基类: once the navi engine is ready, plans a drive route startLatlng -> endLatlng and
 * starts guidance. The subclass sets the two ends and naviView in its onCreate, before the engine
 * reports ready; the view's lifecycle is forwarded here.
 */
public class NaviBaseActivity extends Activity implements AMapNaviViewListener, AMapNaviListener {

    private static final String TAG = "NaviBaseActivity";
    protected NaviLatLng startLatlng;
    protected NaviLatLng endLatlng;
    protected AMapNaviView naviView;
    protected AMapNavi mAMapNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        naviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        naviView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        naviView.onDestroy();
        mAMapNavi.stopNavi();
        mAMapNavi.removeAMapNaviListener(this);
    }

    @Override
    public void onInitNaviSuccess() {
        mAMapNavi.calculateDriveRoute(startLatlng, endLatlng);
    }

    @Override
    public void onCalculateRouteSuccess() {
        mAMapNavi.startNavi(NaviType.GPS);
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        Log.e(TAG, "calculate route failed: " + errorCode);
    }

    @Override
    public void onNaviCancel() {
        finish();
    }
}
