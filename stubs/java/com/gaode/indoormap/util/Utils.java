// Stand-in for the Gaode indoor map SDK: reads the API key the app declares in its manifest.
package com.gaode.indoormap.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

    /** The meta-data "com.gaode.indoormap.apikey" of the application, or null. */
    public static String getKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            return info.metaData.getString("com.gaode.indoormap.apikey");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
