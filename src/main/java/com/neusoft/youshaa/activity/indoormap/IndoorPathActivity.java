/*
 * Shows the shop route screen. onCreate reads the serialized AliMapContext and attaches this
 * layout's IndoorMapView to it. It then places an IndoorPathFragment in the route container under
 * the tag "indoor_path". Finally it makes the title bar's back button close the activity. The
 * hardware back key goes through IndoorMapBaseActivity, which falls back to the route container
 * when the map container holds no fragment.
 */
package com.neusoft.youshaa.activity.indoormap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gaode.indoormap.mapview.IndoorMapView;
import com.neusoft.youshaa.R;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.map.AliMapContext;
import com.neusoft.youshaa.map.IndoorPathFragment;

/**
 * 商店路线activity
 */

public class IndoorPathActivity extends IndoorMapBaseActivity {
    private IndoorMapView mMapView;
    private static final String currentFragmentTag = "indoor_path";
    private TitleLayout titleLayout;

    private AliMapContext inputData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indoor_path_activity);
        titleLayout = (TitleLayout) findViewById(R.id.indoorPath_titleLayout);
        mMapView = (IndoorMapView) findViewById(R.id.indoorPath_indoorMapView);
        Intent intent = getIntent();
        if (null != intent) {
            inputData = (AliMapContext) intent.getSerializableExtra("inputData");
        }
        // The map view is set on the context before the fragment is constructed with it.
        inputData.setMap(mMapView);// 地图
        inputData.setPID(inputData.getPID());// 场馆
        inputData.setName(inputData.getName());//场馆名称
        showFragment(new IndoorPathFragment(inputData), R.id.indoorPath_container, false, currentFragmentTag);
        initTitleEvent();
    }

    @Override
    protected void onDestroy() {
        // Releases the map view before super.onDestroy.
        mMapView.onDestroy();
        super.onDestroy();
    }

    private void initTitleEvent() {
        titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
            @Override
            public void onClick(View view) {
                IndoorPathActivity.this.finish();
            }
        });
    }
}
