/*
 * The fragment takes both route ends from the shared AliMapContext and makes sure the mall's
 * indoor data is in the map, either by reusing the opening fragment's data manager or by loading
 * it. drawRoute then fills routes with one two-point line per floor involved and sets the labels.
 * showFloor loads a floor and, once it is loaded, draws the markers and that floor's line from
 * whatever drawRoute last stored in routes. On back, the path and markers are cleared before the
 * base class back handling runs.
 */
package com.neusoft.youshaa.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gaode.indoormap.manager.IndoorDataListener;
import com.gaode.indoormap.manager.IndoorDataManager;
import com.gaode.indoormap.mapview.IndoorMapView;
import com.gaode.indoormap.mapview.PoiMapCell;
import com.gaode.indoormap.mapview.PointD;
import com.gaode.indoormap.model.IndoorBuilding;
import com.gaode.indoormap.model.MallData;
import com.gaode.indoormap.searchengine.IndoorE;
import com.gaode.indoormap.searchengine.IndoorSearchManager;
import com.neusoft.youshaa.R;
import com.neusoft.youshaa.common.Constant;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.MapNavigatorUtil;
import com.neusoft.youshaa.map.AliMapContext.PositionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路线规划: draws the route from the context's fromInfo to its toInfo on the map. On one floor
 * the route is the straight line; across floors it runs on the start floor to the nearest lift or
 * escalator and on the end floor from the lift or escalator nearest to that one. The floor buttons
 * switch between the start and end floor.
 */
public class IndoorPathFragment extends MapBaseFragment {
    /**
     * Initialized with the building only while a cross-floor route is built, and freed right
     * after; nearestLink depends on it between those two calls.
     */
    private IndoorSearchManager searchManager = new IndoorSearchManager();
    /** Route points by floor index. */
    private Map<Integer, List<PointD>> routes = new HashMap<Integer, List<PointD>>();
    private TextView startText;
    private TextView endText;
    private LinearLayout floorLayout;
    private Button fromFloorBtn;
    private Button toFloorBtn;

    /**
     * With this constructor there is no back listener, no map data and no arguments, so
     * onCreateView always goes through loadMapData.
     */
    public IndoorPathFragment(AliMapContext context) {
        super(context, null);
    }

    /**
     * @param fragment the map fragment that opens this one; its loaded mall data is used
     * @param bundle   arguments of this fragment, may be null
     */
    public IndoorPathFragment(AliMapContext context, IBackListener backListener, Fragment fragment, Bundle bundle) {
        super(context, backListener);
        // Reusing the opener's data manager lets onCreateView draw at once when its building is
        // already loaded, without requesting the data again.
        if (fragment instanceof MapBaseFragment) {
            setMapData(((MapBaseFragment) fragment).getMapData());
        }
        setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.indoor_path_fragment_view, container, false);
        startText = (TextView) view.findViewById(R.id.indoor_path_start_text);
        endText = (TextView) view.findViewById(R.id.indoor_path_end_text);
        floorLayout = (LinearLayout) view.findViewById(R.id.indoor_path_floor_layout);
        fromFloorBtn = (Button) view.findViewById(R.id.indoor_path_from_floor_btn);
        toFloorBtn = (Button) view.findViewById(R.id.indoor_path_to_floor_btn);
        fromFloorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloor(getAliMapContext().getFromInfo().getFloorIndex());
            }
        });
        toFloorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloor(getAliMapContext().getToInfo().getFloorIndex());
            }
        });
        // Drawing needs the building (for the lift search), so without it the route is drawn from
        // loadingEnd instead.
        if (getMapData() != null && getMapData().getIndoorBuilding() != null) {
            drawRoute();
        } else {
            loadMapData();
        }
        return view;
    }

    /** Loads the mall's indoor data into the map (as IndoorMapFragment does) and then draws. */
    private void loadMapData() {
        IndoorDataManager manager = IndoorDataManager.CreateDataManager(
                new MallData(getAliMapContext().getPID(), getAliMapContext().getName()));
        IndoorDataManager.setIndoorFolderPath(Constant.cachePath);
        // The map opens on the start floor, which is also the floor drawRoute shows first.
        getMapInterface().setDefMapFloor(getAliMapContext().getFromInfo().getFloorIndex());
        // The listener is registered before the manager is attached and the request is made.
        getMapInterface().setMapDataListener(new IndoorDataListener() {
            @Override
            public void loadingStart() {
            }

            @Override
            public void loadingEnd(int errorCode, IndoorBuilding building) {
                drawRoute();
            }

            @Override
            public void loadingError(int errorCode, String msg) {
                CommonUtils.ShowToast(getActivity(), msg, Toast.LENGTH_SHORT);
            }
        });
        getMapInterface().setDataManager(manager);
        manager.requestIndoorData(getActivity(), false);
        // Stored so that drawRoute, run later from loadingEnd, finds the building through
        // getMapData().
        setMapData(manager);
    }

    private void drawRoute() {
        PositionInfo from = getAliMapContext().getFromInfo();
        PositionInfo to = getAliMapContext().getToInfo();
        IndoorMapView map = getMapInterface();
        routes.clear();
        // On one floor routes gets a single entry, so the floor buttons stay hidden further down.
        if (from.getFloorIndex() == to.getFloorIndex()) {
            routes.put(from.getFloorIndex(), line(from.getX(), from.getY(), to.getX(), to.getY()));
        } else {
            searchManager.init(getActivity(), getMapData().getIndoorBuilding());
            // Where the route leaves the start floor, and where it arrives on the end floor.
            IndoorE fromLink = nearestLink(from.getFloorIndex(), from.getX(), from.getY());
            // Example: start (10, 20) on floor 1, nearest link centre (50, 60); the end floor's
            // link nearest to (50, 60) is at (52, 58), so floor 1 gets (10, 20)→(50, 60) and the
            // end floor gets (52, 58)→end. When the start floor has no link, the leave point is
            // the end position itself.
            double leaveX = fromLink == null ? to.getX() : fromLink.nCenterX;
            double leaveY = fromLink == null ? to.getY() : fromLink.nCenterY;
            IndoorE toLink = nearestLink(to.getFloorIndex(), leaveX, leaveY);
            // When the end floor has no link, the arrival point is the same as the leave point.
            double arriveX = toLink == null ? leaveX : toLink.nCenterX;
            double arriveY = toLink == null ? leaveY : toLink.nCenterY;
            routes.put(from.getFloorIndex(), line(from.getX(), from.getY(), leaveX, leaveY));
            // The floor indices differ here, so both entries stay and neither overwrites the
            // other.
            routes.put(to.getFloorIndex(), line(arriveX, arriveY, to.getX(), to.getY()));
            searchManager.free();
        }
        startText.setText("起点：" + map.getFloorNameCode(from.getFloorIndex()) + " " + from.getStoreName());
        endText.setText("终点：" + map.getFloorNameCode(to.getFloorIndex()) + " " + to.getStoreName());
        // The buttons switch between two floors, so they only appear when the route spans two.
        if (from.getFloorIndex() != to.getFloorIndex()) {
            fromFloorBtn.setText("起点楼层 " + map.getFloorNameCode(from.getFloorIndex()));
            toFloorBtn.setText("终点楼层 " + map.getFloorNameCode(to.getFloorIndex()));
            floorLayout.setVisibility(View.VISIBLE);
        } else {
            floorLayout.setVisibility(View.GONE);
        }
        // Every draw starts on the start floor, whichever floor was shown before.
        showFloor(from.getFloorIndex());
    }

    /** Shows a floor with the route ends that lie on it and its part of the route. */
    private void showFloor(final int floorIndex) {
        // Markers and the path are set only after the floor has loaded; if loading fails, the map
        // is left as it is.
        getMapInterface().loadMapFloor(floorIndex, new IndoorMapView.OnLoadFloorListener() {
            @Override
            public void onLoadFloorSuceess() {
                IndoorMapView map = getMapInterface();
                PositionInfo from = getAliMapContext().getFromInfo();
                PositionInfo to = getAliMapContext().getToInfo();
                // Clearing first keeps one floor's markers from staying visible when the other
                // floor is shown.
                map.clearMarkers();
                if (from.getFloorIndex() == floorIndex) {
                    map.addMarker(positionCell(from, R.drawable.indoor_bubble_red));
                }
                if (to.getFloorIndex() == floorIndex) {
                    map.addMarker(positionCell(to, R.drawable.indoor_bubble_blue));
                }
                List<PointD> route = routes.get(floorIndex);
                map.setPathData(route);
                // The view centres on the first point of the floor's line: the start position on
                // the start floor, or the arrival point on the end floor.
                map.setViewPortToLocation(route.get(0).x, route.get(0).y);
            }

            @Override
            public void onLoadFloorFail() {
            }
        });
    }

    /** The lift or escalator on the floor nearest to (x, y), or null when the floor has none. */
    private IndoorE nearestLink(int floorIndex, double x, double y) {
        // Every type in ESCALATOR_TYPES is searched on the floor. Only a strictly shorter distance
        // replaces the current pick, so on a tie the link found first wins; for example, distances
        // 5, 3, 3 keep the first link at 3.
        IndoorE nearest = null;
        for (int type : MapNavigatorUtil.ESCALATOR_TYPES) {
            for (IndoorE link : searchManager.searchType(type, floorIndex)) {
                if (nearest == null || Math.hypot(link.nCenterX - x, link.nCenterY - y)
                        < Math.hypot(nearest.nCenterX - x, nearest.nCenterY - y)) {
                    nearest = link;
                }
            }
        }
        return nearest;
    }

    /**
     * A route is just a straight segment from the first point to the second.
     */
    private static List<PointD> line(double x1, double y1, double x2, double y2) {
        List<PointD> points = new ArrayList<PointD>();
        points.add(new PointD(x1, y1));
        points.add(new PointD(x2, y2));
        return points;
    }

    private static PoiMapCell positionCell(PositionInfo info, int resId) {
        PoiMapCell cell = new PoiMapCell(info.getX(), info.getY(), info.getStoreName());
        cell.setPoiId(info.getPoiId());
        cell.setFloorNo(info.getFloorIndex());
        // resId picks the bubble colour: red for the start and blue for the end in showFloor.
        cell.setClickable(true);
        cell.setGravity(7);
        cell.setResId(resId);
        return cell;
    }

    @Override
    public boolean onBackPressed() {
        // The route and markers are removed from the shared map view first, since the base
        // onBackPressed only informs the back listener and returns false.
        getMapInterface().setPathData(null);
        getMapInterface().clearPaths();
        getMapInterface().clearMarkers();
        return super.onBackPressed();
    }
}
