package com.neusoft.youshaa.common;

import android.os.Environment;

/**
 * 常量
 */
public class Constant {

    /**
     * The app's folder on the external storage: the camera app writes photos into PICTURE_DIR, so
     * it must not be the app's private files folder.
     */
    private static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/youshaa/";

    /** 室内地图数据缓存目录 */
    public static final String cachePath = APP_DIR + "indoormap/";

    /** 图片目录 (avatars, clipped and camera pictures) */
    public static final String PICTURE_DIR = APP_DIR + "picture/";
}
