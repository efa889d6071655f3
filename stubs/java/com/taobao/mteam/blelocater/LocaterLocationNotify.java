// Stand-in for the Taobao BLE indoor locator: receiver of location fixes (none are produced here: no BLE device).
package com.taobao.mteam.blelocater;

import com.taobao.mteam.blelocater.service.LocationData;

public interface LocaterLocationNotify {
    void onLocationChanged(LocationData location);
}
