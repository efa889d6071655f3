/*
 * Shows one destination on an AMap map and offers a route to it. onCreate reads latitude,
 * longitude, placeName and address from the intent, drops a marker there and fills the two text
 * views. The map's location layer calls activate, which starts a continuous, high-accuracy
 * AMapLocationClient. Its fixes arrive in onLocationChanged, which stores the user's position in
 * userX/userY. Tapping the go-here layout builds a route from that position to the marker, first
 * through the installed map app and otherwise through a web page in WebBrowseActivity. The MapView
 * lifecycle calls mirror the activity's, and pausing stops location.
 */
package com.neusoft.youshaa.activity.indoormap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Poi;
import com.neusoft.youshaa.R;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.common.customview.TitleLayout;

/**
 * 地图地址
 */
public class MapLocationActivity extends Activity implements LocationSource, AMapLocationListener, AMap.OnPOIClickListener, AMap.OnMarkerClickListener {
    private AMap aMap;
    private MapView mapView;
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private TextView mLocationErrText;
    private Marker currentMarker;
    private LatLng inputLatLng;
    private TitleLayout titleLayout;
    /**
     * Despite the names, toX holds the destination latitude and toY its longitude. userX/userY
     * follow the same order for the user's position.
     */
    private double toX;
    private double toY;
    /**
     * These stay 0 until the first successful fix, so a route requested before then starts at 0,0.
     */
    private double userX = 0;
    private double userY = 0;
    private String address;
    private String userPlaceName = "我的位置";
    private String placeName;
    private TextView placeNameTv;
    private TextView placeAddressTv;
    private LinearLayout goThereLayout;
    /**
     * Makes onLocationChanged move the camera only once.
     */
    private boolean isFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉黑色标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.locationmod_activity);
        mapView = (MapView) findViewById(R.id.map);
        placeNameTv = (TextView) findViewById(R.id.place_name_textview);
        placeAddressTv = (TextView) findViewById(R.id.place_address_textview);
        goThereLayout = (LinearLayout) findViewById(R.id.indoor_goHere);
        titleLayout = (TitleLayout) findViewById(R.id.outdoor_map_titlebar);
        mapView.onCreate(savedInstanceState);// 此方法必须调用
        // init needs the MapView created on the line above, since it takes aMap from it.
        init();
        setListener();

    }

    private void setListener() {
        goThereLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startThirdPartyMap();
            }
        });
        titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
            @Override
            public void onClick(View view) {
                MapLocationActivity.this.finish();
            }
        });

    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // getMap is fetched once, and setUpMap configures the map only on that first fetch.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        //获取Activity传递过来的数据
        Intent intent = getIntent();

        if (intent != null) {
            // Missing extras default to 0, so the marker would then land at latitude 0, longitude
            // 0.
            toX = intent.getDoubleExtra("latitude", 0);
            toY = intent.getDoubleExtra("longitude", 0);
            placeName = intent.getStringExtra("placeName");
            address = intent.getStringExtra("address");

            addStoreMark(toX, toY, placeName, address);
        }
        mLocationErrText = (TextView) findViewById(R.id.location_errInfo_text);
        mLocationErrText.setVisibility(View.GONE);
        aMap.setOnPOIClickListener(this);
        aMap.setOnMarkerClickListener(this);
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Registering this as the LocationSource makes the map call activate and deactivate to
        // start and stop location for its location layer.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setCompassEnabled(true);// 设置默认指南针是否显示
        aMap.getUiSettings().setScaleControlsEnabled(true);// 设置默认比例尺是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * @param latitude     latitude
     * @param longitude    longitude
     * @param positionName positionName
     * @param address      address
     */
    private void addStoreMark(double latitude, double longitude, final String positionName, final String address) {
        // The marker position is also the camera target on the first location callback and the
        // route destination.
        inputLatLng = new LatLng(latitude, longitude);
        MarkerOptions markOptiopns = new MarkerOptions();
        markOptiopns.position(inputLatLng);
        markOptiopns.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
        currentMarker = aMap.addMarker(markOptiopns);
        // From here on, toX/toY hold the marker's coordinates, which startThirdPartyMap uses as
        // the destination.
        toX = inputLatLng.latitude;
        toY = inputLatLng.longitude;
        placeNameTv.setText(positionName);
        placeAddressTv.setText(address);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client on every pause and clears mListener. Fixes
        // arriving afterwards are then ignored by onLocationChanged.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // mLocationClient is null here if deactivate has already run, hence the check.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * 定位成功后回调函数
     * 显示蓝色圆点
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            // Error code 0 means success: the fix goes to the map's location layer and into
            // userX/userY. Any other code is logged and shown with its message in the error text
            // view.
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mLocationErrText.setVisibility(View.GONE);
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                userX = amapLocation.getLatitude();
                userY = amapLocation.getLongitude();

            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                mLocationErrText.setVisibility(View.VISIBLE);
                mLocationErrText.setText(errText);
            }
            // Runs on the first callback whether or not it succeeded. It zooms to level 15, then
            // centers on the store marker rather than on the user.
            if (isFirst) {
                isFirst = false;
                aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(inputLatLng));
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is built only when none exists. Because deactivate nulls it, the next
        // activate creates a fresh one.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mLocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            // 设置为连续定位
            mLocationOption.setOnceLocation(false);
            mLocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * POI图标的点击事件
     */
    @Override
    public void onPOIClick(Poi poi) {

    }

    /**
     * 图标的点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }


    /**
     * 开始第三方地图
     */
    private void startThirdPartyMap() {
        Log.d("zhyw", "userX=" + userX);
        Log.d("zhyw", "userY=" + userY);

        try {
            // Route URI for the installed map app. The start is userX,userY named userPlaceName,
            // the destination is toX,toY named placeName, and sourceApplication is this app's
            // label.
            String uri = "androidamap://route?sourceApplication=" + getApplicationName() + "&slat=" + userX + "&slon=" + userY + "&sname=" + userPlaceName + "&dlat=" + toX + "&dlon=" + toY + "&dname=" + placeName + "&dev=0&m=0&t=2";
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
            // Limiting the intent to this one package makes startActivity throw when no matching
            // activity is installed, which sends control to the web fallback.
            intent.setPackage("com.autonavi.minimap");
            startActivity(intent);
        } catch (Exception e) {
            // 直接利用的浏览器
            String webUri = "http://m.amap.com/?from=" + userX + "," + userY + "(" + userPlaceName + ")&to=" + toX + "," + toY + "(" + placeName + ")&type=0&opt=0";
            Intent intentSearch = new Intent(this, WebBrowseActivity.class);
            intentSearch.putExtra("title", "室外地图");
            intentSearch.putExtra("url", webUri);
            intentSearch.putExtra("enabledSwipeRefresh", false);
            startActivity(intentSearch);
        }
    }

    /**
     * 获取当前的Application 的名称
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Returns the label the PackageManager holds for this app's own package. The route URI
        // uses it as its sourceApplication value.
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }
}
