// Stand-in for the AMap navi engine's cell scanner (com.autonavi.tbt): polled by SignalPollThread every pollInterval ms while polling is on.
package com.autonavi.tbt;

import android.telephony.CellLocation;

final class CellScanner {
    volatile boolean polling;
    CellInfoHolder pollTarget;
    long pollInterval;

    /** Reads the serving cell into the holder, stamped with the poll time. */
    static void poll(CellScanner scanner, CellInfoHolder holder, int reason, long time) {
        CellLocation location = holder.telephonyManager.getCellLocation();
        if (location != null) {
            holder.cellLocation = location;
            holder.cellLocationTime = time;
        }
    }
}
