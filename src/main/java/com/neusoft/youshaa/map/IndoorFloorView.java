package com.neusoft.youshaa.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gaode.indoormap.mapview.FloorInfo;
import com.gaode.indoormap.mapview.IndoorMapView;

import java.util.List;

/**
 * Floor switcher over the indoor map: a button with the floor shown and, when it is tapped, the
 * list of the building's floors. It appears once the map shows a floor. Picking a floor loads it
 * into the map (the load listener is told) and sends message 0 (refresh location) to the handler;
 * opening the list sends message 1 (close quick navigation).
 */
public class IndoorFloorView extends LinearLayout {
    private static final int COLOR_NORMAL = 0xFF333333;
    private static final int COLOR_SELECTED = 0xFFFF6600;

    private IndoorMapView indoorView;
    private Handler viewFreshHandler;
    private IndoorMapView.OnLoadFloorListener loadFloorListener;
    private TextView currentFloorText;
    private LinearLayout floorListLayout;
    /** Floors the list was built from. */
    private List<FloorInfo> shownFloors;

    public IndoorFloorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        currentFloorText = createItem();
        currentFloorText.setTextColor(COLOR_SELECTED);
        currentFloorText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowList()) {
                    hideFloorList();
                } else {
                    floorListLayout.setVisibility(View.VISIBLE);
                    viewFreshHandler.sendEmptyMessage(1);
                }
            }
        });
        addView(currentFloorText);
        floorListLayout = new LinearLayout(context);
        floorListLayout.setOrientation(VERTICAL);
        floorListLayout.setVisibility(View.GONE);
        addView(floorListLayout);
    }

    /** The map whose floors are shown and switched; the view follows the floor it shows. */
    public void setIndoorView(IndoorMapView indoorView) {
        this.indoorView = indoorView;
        indoorView.setOnFloorChangeListener(new IndoorMapView.OnLoadFloorListener() {
            @Override
            public void onLoadFloorSuceess() {
                refresh();
            }

            @Override
            public void onLoadFloorFail() {
            }
        });
    }

    public void setViewFreshHandler(Handler handler) {
        viewFreshHandler = handler;
    }

    /** Told when a floor picked here has loaded (or failed to). */
    public void setLoadFloorListener(IndoorMapView.OnLoadFloorListener listener) {
        loadFloorListener = listener;
    }

    public boolean isShowList() {
        return floorListLayout.getVisibility() == View.VISIBLE;
    }

    public void hideFloorList() {
        floorListLayout.setVisibility(View.GONE);
    }

    private void refresh() {
        List<FloorInfo> floors = indoorView.getFloorList();
        if (floors != shownFloors) {
            shownFloors = floors;
            floorListLayout.removeAllViews();
            for (final FloorInfo floor : floors) {
                TextView item = createItem();
                item.setText(floor.fl_name);
                item.setTag(floor.fl_index);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideFloorList();
                        indoorView.loadMapFloor(floor.fl_index, loadFloorListener);
                        viewFreshHandler.sendEmptyMessage(0);
                    }
                });
                floorListLayout.addView(item);
            }
        }
        int floorID = indoorView.getFloorID();
        currentFloorText.setText(indoorView.getFloorNameCode(floorID));
        for (int i = 0; i < floorListLayout.getChildCount(); i++) {
            TextView item = (TextView) floorListLayout.getChildAt(i);
            boolean selected = ((Integer) item.getTag()) == floorID;
            item.setSelected(selected);
            item.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
        setVisibility(View.VISIBLE);
    }

    private TextView createItem() {
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        TextView item = new TextView(getContext());
        item.setGravity(Gravity.CENTER);
        item.setPadding(padding, padding, padding, padding);
        item.setTextSize(15);
        item.setTextColor(COLOR_NORMAL);
        item.setBackgroundColor(Color.WHITE);
        item.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return item;
    }
}
