// Stand-in for the Gaode indoor map SDK: callbacks of an indoor data request.
package com.gaode.indoormap.manager;

import com.gaode.indoormap.model.IndoorBuilding;

public interface IndoorDataListener {
    void loadingStart();

    void loadingEnd(int errorCode, IndoorBuilding building);

    void loadingError(int errorCode, String msg);
}
