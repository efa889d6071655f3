package com.neusoft.youshaa.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.neusoft.youshaa.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageTools {
    /** longest side of a picture loaded for clipping */
    private static final int CLIP_IMAGE_MAX_SIZE = 1280;

    /**
     * File path of the picture an activity result carries.
     *
     * @param fromGallery true: a gallery pick (ACTION_PICK), whose Uri is turned into its file
     *                    path; false: a camera result with the picture in the "data" extra, which
     *                    is saved under Constant.PICTURE_DIR
     * @return the path (null when the gallery has no file for the picture or saving failed)
     */
    public static String getImageByIntent(Activity activity, Intent data, boolean fromGallery) {
        if (!fromGallery) {
            Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
            new File(Constant.PICTURE_DIR).mkdirs();
            String path = Constant.PICTURE_DIR + System.currentTimeMillis() + ".jpg";
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return path;
        }
        Uri uri = data.getData();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Loads the picture at path for clipping, scaled down by a power of two until its longest
     * side is at most CLIP_IMAGE_MAX_SIZE. null when the file is not a picture.
     */
    public static Bitmap getClipImageByPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longest / sampleSize > CLIP_IMAGE_MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
