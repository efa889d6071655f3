// Stand-in for the AMap navi engine's cell data (com.autonavi.tbt): the serving cell state that PhoneStateTracker and CellScanner fill in.
package com.autonavi.tbt;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

final class CellInfoHolder {
    TelephonyManager telephonyManager;
    boolean inService;
    boolean isCdma;
    int mcc;
    int mnc;
    int signalStrength;
    CellLocation cellLocation;
    long cellLocationTime;

    /** The network operator code ("46000") split into mcc ("460") and mnc ("00"). */
    static String[] getOperatorCodes(TelephonyManager telephonyManager) {
        String operator = telephonyManager.getNetworkOperator();
        return new String[] {operator.substring(0, 3), operator.substring(3)};
    }
}
