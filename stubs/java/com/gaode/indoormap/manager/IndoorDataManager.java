// Stand-in for the Gaode indoor map SDK: the indoor data server, reading indoormap/<PID>.json from the class path (stubs/resources).
package com.gaode.indoormap.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gaode.indoormap.mapview.FloorInfo;
import com.gaode.indoormap.model.IndoorBuilding;
import com.gaode.indoormap.model.MallData;
import com.gaode.indoormap.searchengine.IndoorE;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IndoorDataManager {
    /** loadingError code: there is no indoor data for this PID. */
    public static final int ERROR_NO_DATA = 1;
    /** loadingError code: the data could not be read. */
    public static final int ERROR_READ = 2;

    /**
     * Folder the real SDK downloads and caches data in. Kept only: the data here is shipped on
     * the class path.
     */
    private static String indoorFolderPath;

    private MallData mallData;
    private IndoorBuilding indoorBuilding;
    private List<IndoorDataListener> listeners = new ArrayList<IndoorDataListener>();

    private IndoorDataManager(MallData mallData) {
        this.mallData = mallData;
    }

    public static IndoorDataManager CreateDataManager(MallData mallData) {
        return new IndoorDataManager(mallData);
    }

    public static void setIndoorFolderPath(String path) {
        indoorFolderPath = path;
    }

    public void addIndoorDataListener(IndoorDataListener listener) {
        listeners.add(listener);
    }

    public void removeIndoorDataListener(IndoorDataListener listener) {
        listeners.remove(listener);
    }

    /** Drops the building loaded before, so the next request reads it again. */
    public void clearCurrentCache() {
        indoorBuilding = null;
    }

    public IndoorBuilding getIndoorBuilding() {
        return indoorBuilding;
    }

    /**
     * Loads the building of the mall's PID. loadingStart is called at once; loadingEnd or
     * loadingError (unknown PID, unreadable data) follows on the main thread.
     */
    public void requestIndoorData(Context context, boolean update) {
        final List<IndoorDataListener> targets = new ArrayList<IndoorDataListener>(listeners);
        for (IndoorDataListener listener : targets) {
            listener.loadingStart();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        InputStream in = IndoorDataManager.class.getClassLoader()
                .getResourceAsStream("indoormap/" + mallData.getPID() + ".json");
        if (in == null) {
            postError(handler, targets, ERROR_NO_DATA, "暂无该商场的室内地图数据");
            return;
        }
        try {
            indoorBuilding = readBuilding(in);
        } catch (IOException e) {
            postError(handler, targets, ERROR_READ, "室内地图数据读取失败");
            return;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        final IndoorBuilding building = indoorBuilding;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IndoorDataListener listener : targets) {
                    listener.loadingEnd(0, building);
                }
            }
        });
    }

    private void postError(Handler handler, final List<IndoorDataListener> targets, final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (IndoorDataListener listener : targets) {
                    listener.loadingError(code, msg);
                }
            }
        });
    }

    /**
     * {"name" (a label, not read), "width", "height" (building extent in map units),
     * "defaultFloor", "floors": [{"index", "name"}] top to bottom,
     * "pois": [{"id", "name", "type", "floor", "x", "y"}]}
     */
    private IndoorBuilding readBuilding(InputStream in) throws IOException {
        JsonNode root = new ObjectMapper().readTree(in);
        List<FloorInfo> floors = new ArrayList<FloorInfo>();
        for (JsonNode floor : root.get("floors")) {
            floors.add(new FloorInfo(floor.get("index").asInt(), floor.get("name").asText()));
        }
        List<IndoorE> pois = new ArrayList<IndoorE>();
        for (JsonNode node : root.get("pois")) {
            IndoorE poi = new IndoorE();
            poi.strPID = node.get("id").asText();
            poi.strSID = poi.strPID;
            poi.strName_dp = node.get("name").asText();
            poi.nTypeCode = node.get("type").asInt();
            poi.nFloorIndex = node.get("floor").asInt();
            poi.nCenterX = node.get("x").asDouble();
            poi.nCenterY = node.get("y").asDouble();
            pois.add(poi);
        }
        return new IndoorBuilding(root.get("width").asDouble(), root.get("height").asDouble(),
                root.get("defaultFloor").asInt(), floors, pois);
    }
}
