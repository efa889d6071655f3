// Stand-in for the Gaode indoor map SDK: the indoor map view, keeping the map state the app sets and reporting floor loads and taps.
package com.gaode.indoormap.mapview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.gaode.indoormap.Listener.UserActionListener;
import com.gaode.indoormap.manager.IndoorDataListener;
import com.gaode.indoormap.manager.IndoorDataManager;
import com.gaode.indoormap.model.IndoorBuilding;
import com.gaode.indoormap.searchengine.IndoorE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws nothing: it keeps what the app sets (data manager, floor shown, markers, route, viewport)
 * and reports floor loads and taps. Map x/y are scaled to the view size (building extent to view
 * width/height).
 */
public class IndoorMapView extends View {
    /** A tap hits POIs and markers within this distance, in map units. */
    public static final double HIT_RADIUS = 2.0;

    public interface OnLoadFloorListener {
        void onLoadFloorSuceess();

        void onLoadFloorFail();
    }

    public interface OnMapTouchListener {
        /** Sees every touch event first; its result does not stop the map's own tap handling. */
        boolean onTouch(MotionEvent motionEvent);
    }

    private IndoorDataManager dataManager;
    private IndoorDataListener mapDataListener;
    private IndoorBuilding building;
    /** Floor to show first when the building loads; 0 = the building's default. */
    private int defMapFloor;
    /** Floor shown; 0 while no building is loaded. */
    private int floorID;
    private List<PoiMapCell> markers = new ArrayList<PoiMapCell>();
    private List<PointD> pathData;
    private PointD viewPortCenter;
    private float precisionRange;
    private int precisionColor;
    private UserActionListener userActionListener;
    private OnMapTouchListener mapTouchListener;
    private OnLoadFloorListener floorChangeListener;
    private float downX;
    private float downY;
    private boolean moved;

    private IndoorDataListener dataListener = new IndoorDataListener() {
        @Override
        public void loadingStart() {
            if (mapDataListener != null) {
                mapDataListener.loadingStart();
            }
        }

        @Override
        public void loadingEnd(int errorCode, IndoorBuilding indoorBuilding) {
            building = indoorBuilding;
            if (building.getFloor(floorID) != null) {
                // Loaded again while one of its floors is shown: the map stays on it.
                if (floorChangeListener != null) {
                    floorChangeListener.onLoadFloorSuceess();
                }
            } else {
                floorID = 0;
                viewPortCenter = new PointD(building.getWidth() / 2, building.getHeight() / 2);
                loadMapFloor(building.getFloor(defMapFloor) != null ? defMapFloor : building.getDefaultFloor());
            }
            if (mapDataListener != null) {
                mapDataListener.loadingEnd(errorCode, indoorBuilding);
            }
        }

        @Override
        public void loadingError(int errorCode, String msg) {
            if (mapDataListener != null) {
                mapDataListener.loadingError(errorCode, msg);
            }
        }
    };

    public IndoorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The map shows the building this manager loads. */
    public void setDataManager(IndoorDataManager manager) {
        if (dataManager != null) {
            dataManager.removeIndoorDataListener(dataListener);
        }
        dataManager = manager;
        dataManager.addIndoorDataListener(dataListener);
    }

    /** Told of the data manager's loading after the map has taken the building. */
    public void setMapDataListener(IndoorDataListener listener) {
        mapDataListener = listener;
    }

    public void setDefMapFloor(int floorIndex) {
        defMapFloor = floorIndex;
    }

    public void setPrecisionRange(float range, int color) {
        precisionRange = range;
        precisionColor = color;
    }

    public void setOnUserActionListener(UserActionListener listener) {
        userActionListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    /**
     * Told whenever a floor is shown: when the building has loaded and after each floor change,
     * whoever asked for it (the floor switcher follows the map with it).
     */
    public void setOnFloorChangeListener(OnLoadFloorListener listener) {
        floorChangeListener = listener;
    }

    /** Floors of the loaded building, top to bottom; empty before it is loaded. */
    public List<FloorInfo> getFloorList() {
        if (building == null) {
            return Collections.emptyList();
        }
        return building.getFloorList();
    }

    public int getFloorID() {
        return floorID;
    }

    /** Name code ("F1", "B1") of a floor of the loaded building, null for an unknown floor. */
    public String getFloorNameCode(int floorIndex) {
        FloorInfo floor = building == null ? null : building.getFloor(floorIndex);
        return floor == null ? null : floor.fl_name;
    }

    public void loadMapFloor(int floorIndex) {
        loadMapFloor(floorIndex, null);
    }

    /**
     * Shows a floor of the loaded building. Another floor starts empty: markers and route are
     * dropped, as the map holds only what lies on the floor shown. Fails when no building is
     * loaded or it has no such floor. The listener is called before this returns.
     */
    public void loadMapFloor(int floorIndex, OnLoadFloorListener listener) {
        if (building == null || building.getFloor(floorIndex) == null) {
            if (listener != null) {
                listener.onLoadFloorFail();
            }
            return;
        }
        if (floorIndex != floorID) {
            floorID = floorIndex;
            markers.clear();
            pathData = null;
            invalidate();
            if (floorChangeListener != null) {
                floorChangeListener.onLoadFloorSuceess();
            }
        }
        if (listener != null) {
            listener.onLoadFloorSuceess();
        }
    }

    public void setViewPortToLocation(double x, double y) {
        viewPortCenter = new PointD(x, y);
        invalidate();
    }

    /** Map point at the centre of the view. */
    public PointD getViewPortCenter() {
        return viewPortCenter;
    }

    /** This map never rotates: it is always north up. */
    public void resetMapOrientation() {
    }

    /** Adds a marker to the floor shown; returns its index among the markers. */
    public int addMarker(PoiMapCell cell) {
        markers.add(cell);
        invalidate();
        return markers.size() - 1;
    }

    public void removeMarker(PoiMapCell cell) {
        markers.remove(cell);
        invalidate();
    }

    public void clearMarkers() {
        markers.clear();
        invalidate();
    }

    /** Markers at the same floor and point as the given cell. */
    public List<PoiMapCell> containsMarkers(PoiMapCell cell) {
        List<PoiMapCell> result = new ArrayList<PoiMapCell>();
        for (PoiMapCell marker : markers) {
            if (marker.getFloorNo() == cell.getFloorNo() && marker.getX() == cell.getX() && marker.getY() == cell.getY()) {
                result.add(marker);
            }
        }
        return result;
    }

    public List<PoiMapCell> getMarkers() {
        return markers;
    }

    /** Route line on the floor shown, through the given map points; null removes it. */
    public void setPathData(List<PointD> points) {
        pathData = points;
        invalidate();
    }

    public List<PointD> getPathData() {
        return pathData;
    }

    public void clearPaths() {
        pathData = null;
        invalidate();
    }

    public void onDestroy() {
        if (dataManager != null) {
            dataManager.removeIndoorDataListener(dataListener);
        }
        markers.clear();
        pathData = null;
    }

    /**
     * The touch listener sees each event; a touch that ends where it began (no move beyond the
     * touch slop) is a tap at the map point under it (see tapMapPoint).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && building != null && getWidth() > 0 && getHeight() > 0) {
                    tapMapPoint(event.getX() / getWidth() * building.getWidth(),
                            event.getY() / getHeight() * building.getHeight());
                }
                break;
        }
        return true;
    }

    /**
     * What a tap at map point (x, y) does: clickable markers there go to
     * UserActionListener.onClick; otherwise the building's POIs there on the floor shown go to
     * onSingleTapUp. A tap on neither reports nothing.
     */
    public void tapMapPoint(final double x, final double y) {
        if (building == null || userActionListener == null) {
            return;
        }
        Comparator<PoiMapCell> nearestFirst = new Comparator<PoiMapCell>() {
            @Override
            public int compare(PoiMapCell a, PoiMapCell b) {
                return Double.compare(distance(a.getX(), a.getY(), x, y), distance(b.getX(), b.getY(), x, y));
            }
        };
        List<PoiMapCell> hitMarkers = new ArrayList<PoiMapCell>();
        for (PoiMapCell marker : markers) {
            if (marker.isClickable() && distance(marker.getX(), marker.getY(), x, y) <= HIT_RADIUS) {
                hitMarkers.add(marker);
            }
        }
        if (!hitMarkers.isEmpty()) {
            Collections.sort(hitMarkers, nearestFirst);
            userActionListener.onClick(hitMarkers);
            return;
        }
        List<PoiMapCell> pois = new ArrayList<PoiMapCell>();
        for (IndoorE poi : building.getPoiList()) {
            if (poi.nFloorIndex == floorID && distance(poi.nCenterX, poi.nCenterY, x, y) <= HIT_RADIUS) {
                pois.add(new PoiMapCell(poi.nTypeCode, poi.nCenterX, poi.nCenterY, poi.nFloorIndex, poi.strName_dp, poi.strPID));
            }
        }
        if (!pois.isEmpty()) {
            Collections.sort(pois, nearestFirst);
            userActionListener.onSingleTapUp(new PointD(x, y), floorID, pois);
        }
    }

    private static double distance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x1 - x2, y1 - y2);
    }
}
