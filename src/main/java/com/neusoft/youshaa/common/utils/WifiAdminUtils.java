/*
 * Wraps the WifiManager taken from the application context. openWifi turns the radio on only when
 * it is off, and CreateWifiInfo fills a WifiConfiguration for one of three security types without
 * touching the system. Its result takes effect only once passed to addNetwork, which stores it and
 * enables it.
 */
package com.neusoft.youshaa.common.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Wi-Fi 工具: switch Wi-Fi on, describe a network, add it and connect to it.
 */
public class WifiAdminUtils {
    /** encryption types of CreateWifiInfo */
    private static final int TYPE_NONE = 1;
    private static final int TYPE_WEP = 2;
    private static final int TYPE_WPA = 3;

    private WifiManager wifiManager;

    public WifiAdminUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * @param type 1 open network, 2 WEP, 3 WPA/WPA2 personal
     */
    public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // The SSID is wrapped in double quotes, which WifiConfiguration expects for a plain-text
        // name; the WEP and WPA passwords below are quoted the same way.
        config.SSID = "\"" + ssid + "\"";
        // Any type other than 1, 2 or 3 leaves only the SSID set, with no key management chosen.
        if (type == TYPE_NONE) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == TYPE_WEP) {
            // Only key slot 0 is filled, and wepTxKeyIndex below names that slot as the key to
            // send with.
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (type == TYPE_WPA) {
            // The quoted preSharedKey is read as a passphrase; TKIP and CCMP are both allowed so
            // either WPA or WPA2 access points match.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        }
        return config;
    }

    /**
     * Adds the network and connects to it (other networks are disabled meanwhile).
     */
    public void addNetwork(WifiConfiguration config) {
        int networkId = wifiManager.addNetwork(config);
        // The id that addNetwork returns is passed straight on, so the stored configuration is the
        // one enabled and tried.
        wifiManager.enableNetwork(networkId, true);
    }
}
