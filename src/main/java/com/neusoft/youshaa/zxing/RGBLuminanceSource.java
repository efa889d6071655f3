package com.neusoft.youshaa.zxing;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The luminance of an Android Bitmap (e.g. a picture from the gallery), for decoding with zxing.
 * The pixels are read once and handed on to zxing core's RGBLuminanceSource.
 */
public final class RGBLuminanceSource extends LuminanceSource {

    private final com.google.zxing.RGBLuminanceSource source;

    public RGBLuminanceSource(Bitmap bitmap) {
        this(bitmap.getWidth(), bitmap.getHeight(), pixelsOf(bitmap));
    }

    private RGBLuminanceSource(int width, int height, int[] pixels) {
        super(width, height);
        source = new com.google.zxing.RGBLuminanceSource(width, height, pixels);
    }

    private static int[] pixelsOf(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
