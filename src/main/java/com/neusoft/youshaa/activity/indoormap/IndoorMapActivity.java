/*
 * Hosts the indoor map screen. onCreate wires the title-bar buttons and registers a listener with
 * the YoushaaNativeApi singleton. It then reads the serialized AliMapContext from the intent,
 * attaches the layout's IndoorMapView to it and shows an IndoorMapFragment tagged "indoor". The
 * back, search and scan buttons share one click handler. Scan results come back through
 * onActivityResult and web search results through JSListener, and both are handed to that same
 * fragment, looked up by tag. onDestroy unregisters the listener and destroys the map view.
 */
package com.neusoft.youshaa.activity.indoormap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gaode.indoormap.mapview.IndoorMapView;
import com.neusoft.youshaa.R;
import com.neusoft.youshaa.activity.MipcaActivityCapture;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.ViewOnTouchListener;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.map.AliMapContext;
import com.neusoft.youshaa.map.IndoorMapFragment;

/**
 * 室内地图Activity
 */
public class IndoorMapActivity extends IndoorMapBaseActivity implements View.OnClickListener {
    private RelativeLayout titleBar;
    private LinearLayout backBtn;
    public static LinearLayout searchBtn;
    public static LinearLayout scanBtn;// 扫一扫
    public static TextView title;
    private static final String currentFragmentTag = "indoor";
    private IndoorMapView mMapView;
    /**
     * Static, so one value is shared by every instance. The back button reads it to choose between
     * leaving the route view and closing the screen.
     */
    public static boolean isPath = false;// 是否是路径模式

    /**
     * Request code for the scanner. onActivityResult forwards a result only when it carries this
     * code together with RESULT_OK.
     */
    public static final int RIGHT_REQUEST_CODE = 1001;// 扫码请求码

    private ViewOnTouchListener viewOnTouchListener;
    private AliMapContext inputData;

    private JSListener jsListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aliglmap_layout_main);
        initViews();
        initDatas();
    }

    private void initViews() {
        viewOnTouchListener = new ViewOnTouchListener();
        titleBar = (RelativeLayout) findViewById(R.id.indoormap_titleLayout);
        backBtn = (LinearLayout) findViewById(R.id.indoor_navigation_back_btn);
        searchBtn = (LinearLayout) findViewById(R.id.indoor_navigation_search_btn);
        scanBtn = (LinearLayout) findViewById(R.id.indoor_navigation_scan_btn);
        title = (TextView) findViewById(R.id.indoor_navigation_title_txt);
        mMapView = (IndoorMapView) findViewById(R.id.aliglmap_mapview);

        // Each of the three buttons gets both the shared ViewOnTouchListener and this activity's
        // onClick.
        backBtn.setOnTouchListener(viewOnTouchListener);
        searchBtn.setOnTouchListener(viewOnTouchListener);
        scanBtn.setOnTouchListener(viewOnTouchListener);
        backBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        scanBtn.setOnClickListener(this);

        jsListener = new JSListener();
        // Registered here and removed in onDestroy. Without the removal, the singleton would keep
        // a reference to the finished activity and keep calling into it.
        YoushaaNativeApi.getInstance().addYoushaaNativeApiListener(jsListener);
    }

    private void initDatas() {
        Intent intent = getIntent();
        if (null != intent) {
            inputData = (AliMapContext) intent.getSerializableExtra("inputData");
            // The map view must be set on the context before the fragment is built, because the
            // context goes straight into the IndoorMapFragment constructor.
            inputData.setMap(mMapView);// 地图
            inputData.setPID(inputData.getPID());// 场馆
            inputData.setName(inputData.getName());//场馆名称
            // Replaces the container content without a back stack entry. The tag is what
            // onActivityResult and JSListener use to find this fragment later.
            showFragment(new IndoorMapFragment(inputData), R.id.aliglmap_container, false, currentFragmentTag);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.indoor_navigation_back_btn:// 返回键
                // In path mode, the back button acts like the system back key, which
                // IndoorMapBaseActivity first offers to the fragment. It then removes the drawn
                // route and markers from the map. Otherwise the activity just closes.
                if (isPath) {
                    onBackPressed();
                    inputData.getMapInterface().clearPaths();// 清除当前Path
                    inputData.getMapInterface().clearMarkers();// 清除当前Marker
                } else {
                    finish();
                }
                break;
            case R.id.indoor_navigation_search_btn:// 搜索
                Intent intentSearch = new Intent(this, WebBrowseActivity.class);
                intentSearch.putExtra("title", "室内搜索");
                // The search page URL is the indoor search prefix with the venue PID appended. For
                // example, PID 12 gives the prefix followed by "12".
                intentSearch.putExtra("url", YoushaaUrlHelper.getIndoorSearchURL() + inputData.getPID());
                startActivity(intentSearch);
                break;
            case R.id.indoor_navigation_scan_btn:// 扫一扫
                Intent intentScan = new Intent(this, MipcaActivityCapture.class);
                intentScan.putExtra("indoor_right", "indoor_right");
                // The result comes back to this activity, not to the fragment, which is why
                // onActivityResult forwards it.
                startActivityForResult(intentScan, RIGHT_REQUEST_CODE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RIGHT_REQUEST_CODE && resultCode == RESULT_OK) {
            // Looks up the fragment tagged "indoor" and calls its onActivityResult directly, then
            // lets the base class handle the result as well.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 接收网页JS回调的搜索结果，转交给IndoorMapFragment处理
     */
    private class JSListener implements YoushaaNativeApi.YoushaaNativeApiListener {

        @Override
        public void onOpenMall() {

        }

        /**
         * Forwards a search result only when longitude, latitude, floorID, sid and shopName are
         * non-null and longitude and latitude are non-zero, so a zero coordinate counts as
         * missing. mallPID, mallName and shopID may be null.
         */
        @Override
        public void onMapSearchResult(String sid, String mallPID, String mallName, String shopID, String shopName, Integer floorID, Double longitude, Double latitude) {
            // Example: a result with longitude 0.0 and every other required field set takes the
            // toast branch.
            if (null != longitude && longitude != 0 && null != latitude && latitude != 0 && null != floorID && null != sid && null != shopName) {
                // The cast assumes the tagged fragment is the IndoorMapFragment shown in
                // initDatas.
                IndoorMapFragment fragment = (IndoorMapFragment) getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
                fragment.webSearchResult(sid, mallPID, mallName, shopID, shopName, floorID, longitude, latitude);
            } else {
                CommonUtils.ShowToast(IndoorMapActivity.this, "返回搜索商店坐标点为空", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onDestroy() {
        YoushaaNativeApi.getInstance().removeYoushaaNativeApiListener(jsListener);
        // The map view is released before super.onDestroy.
        mMapView.onDestroy();
        super.onDestroy();
    }

}
