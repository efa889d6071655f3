/*
 * Sets up a navigation screen. It reads the start and end NaviLatLng parcelables into the
 * inherited fields, hands the saved state to the AMapNaviView's own onCreate, and registers this
 * activity as its listener.
 */
package com.neusoft.youshaa.activity.indoormap;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.neusoft.youshaa.R;

public class MapNaviActivity extends NaviBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_navi_activity);

        Intent intent = getIntent();
        // Both points come from the launching intent's parcelable extras.
        startLatlng = (NaviLatLng) intent.getParcelableExtra("startLatlng");
        endLatlng = (NaviLatLng) intent.getParcelableExtra("endLatlng");

        naviView = (AMapNaviView) findViewById(R.id.navi_view);
        naviView.onCreate(savedInstanceState);
        naviView.setAMapNaviViewListener(this);
    }
}
