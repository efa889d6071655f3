// Stand-in for the Gaode indoor map SDK: the compass button over the map (shows its icon; the map never rotates here).
package com.gaode.indoormap.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IndoorCompassWidget extends ImageView {
    private IndoorMapView mapView;

    public IndoorCompassWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndoorCompassResource(int resId) {
        setImageResource(resId);
    }

    public void setMapView(IndoorMapView mapView) {
        this.mapView = mapView;
    }
}
