// Stand-in for the Gaode indoor map SDK: the scale bar over the map (keeps the map it belongs to; draws nothing).
package com.gaode.indoormap.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class IndoorScaleWidget extends View {
    private IndoorMapView mapView;

    public IndoorScaleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapView(IndoorMapView mapView) {
        this.mapView = mapView;
    }
}
