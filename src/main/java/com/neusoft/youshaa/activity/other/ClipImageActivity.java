/*
 * Loads an image from a path passed in the launching Intent and shows it in a ClipImageLayout with
 * a crop frame whose pixel size depends on the "from" type. When the title bar button is pressed,
 * the crop is scaled to that frame width and written as a JPEG under Constant.PICTURE_DIR, and its
 * path is returned as PATH in the result. The back listener finishes with no result set. The
 * source image is kept in the bitmap field and recycled in onDestroy, while the cropped copy is
 * recycled right after saving.
 */
package com.neusoft.youshaa.activity.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.common.Constant;
import com.neusoft.youshaa.common.customview.ClipImageLayout;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.ImageTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪界面
 */
public class ClipImageActivity extends Activity
{
    /**
     * 剪裁布局
     */
    private ClipImageLayout mClipImageLayout;
    /**
     * 导航
     */
    private TitleLayout naView;
    /**
     * 应用图片类型:门店图片
     */
    public static final int MY_SHOP_IMAGE_FLAG = 3;
    /**
     * 应用图片类型:网站更新(网站需要根据宽高处理)
     */
    public static final int WEB_SITE_UPDATE_FLAG = 1;
    /**
     * 应用图片类型:实名认证
     */
    public static final int REALNAME_AUTHENTICATE_FLAG = 2;
    /**
     * 应用图片类型:电子卡、优惠券背景
     */
    public static final int COUPONS_FLAG = 0;
    /**
     *应用图片类型:电子卡、优惠券的logo
     */
    public static final int COUPONS_SECOND_FLAG = 4;
    /**
     * 定义电子卡头像标识
     */
    public static final int CARD_USER_PHOTO_FLAG = 5;
    /**
     * 电子卡、优惠券背景高度
     */
    private static final int FIRST_COUPONS_CLIP_HEIGHT = 225;
    /**
     * 电子卡、优惠券背景宽度
     */
    private static final int FIRST_COUPONS_CLIP_WIDTH = 400;
    /**
     * 电子卡、优惠券logo高度
     */
    private static final int SECOND_COUPONS_CLIP_HEIGHT = 150;
    /**
     * 电子卡、优惠券logo宽度
     */
    private static final int SECOND_COUPONS_CLIP_WIDTH = 150;

    /**
     * 应用图片来源类型
     */
    private int from = -1;
    
    /**
     * The same key carries the source image path in the launching Intent and the saved file path
     * in the result Intent.
     */
    public static final String PATH = "imagePath";

    /**
     * 保存bitmap对象
     */
    private Bitmap bitmap;

    private int screenWidth;

    public static final String TITLE = "title";

    public static final String APPPICTURE_WIDTH = "width";

    /**
     * Crop frame width in pixels, and also the target width that zoomImage scales the crop to; it
     * stays 0 until findViews matches a known from value.
     */
    private int width;

    public static final String APPPICTURE_HEIGHT = "height";

    /**
     * Used only for the crop frame, so the saved image's height follows from the crop's aspect
     * ratio, not from this value.
     */
    private int height;

    /**
     * If this extra is missing it reads as -1, which matches none of the type constants, so no
     * crop frame is set up.
     */
    public static final String FROM = "from";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clip_picture);
        // Runs after setContentView because it looks up views in that layout.
        findViews();
    }

    /**
     * 初始化view
     */
    private void findViews()
    {
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;

        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);

        naView = (TitleLayout) findViewById(R.id.clipimage_NavigationBarView);

        naView.setOnBackListener(new TitleLayout.OnBackListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        naView.setButtonClickListener(new TitleLayout.OnButtonClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // This local shadows the bitmap field, so the field keeps pointing at the source
                // image that onDestroy recycles.
                Bitmap bitmap = mClipImageLayout.clip();

                // Scales the crop to the frame width, keeping its ratio: an 800x450 crop with
                // width 400 gives scale 0.5 and a 400x225 result.
                bitmap = zoomImage(bitmap, width);

                FileOutputStream fos = null;

                File file = new File(Constant.PICTURE_DIR);
                // Each save gets a new name from the current millisecond time; PICTURE_DIR is
                // joined without a separator, so it must end with one for the file to land inside
                // that directory.
                String fileName = Constant.PICTURE_DIR + System.currentTimeMillis() + ".jpg";
                try
                {
                    if (!file.exists())
                    {
                        // The mkdirs result is not checked; if the directory still cannot be made,
                        // the stream constructor throws and the catch below handles it.
                        file.mkdirs();
                    }

                    fos = new FileOutputStream(fileName);
                    // A write that fails, e.g. on full storage, makes compress return false.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                    {
                        throw new IOException("not written: " + fileName);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // No partial file is left at the path, so the caller finds no file there and
                    // reports the error instead of using it.
                    new File(fileName).delete();
                }
                finally
                {
                    // fos is still null here when opening the stream itself failed.
                    if (fos != null)
                    {
                        try
                        {
                            fos.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Runs in finally, so the file name is set as the result even when the write
                    // fails; the file is then missing.
                    Intent intent = new Intent();
                	intent.putExtra(PATH, fileName);
                    ClipImageActivity.this.setResult(RESULT_OK, intent);

                    // The stream is already closed at this point, so the scaled copy can be
                    // released before the activity finishes.
                    bitmap.recycle();
                    ClipImageActivity.this.finish();
                }
            }
        });

        Intent intent = getIntent();

        String path = intent.getStringExtra(PATH);


        String titleStr = intent.getStringExtra(TITLE);
        if (!TextUtils.isEmpty(titleStr))
        {
            naView.setTitleText(titleStr);
        }
        
        // Read before the branches below, which choose the frame size from it.
        from = intent.getIntExtra(FROM, -1);

        // With an empty or absent path none of the branches run and the clip layout is never given
        // an image.
        if (!TextUtils.isEmpty(path))
        {
                if (from == WEB_SITE_UPDATE_FLAG)
                {
                    // Only this type takes its frame size from the extras, defaulting to 1000x660
                    // when they are absent.
                    width = intent.getIntExtra(APPPICTURE_WIDTH, px_To_px(1000));
                    height = intent.getIntExtra(APPPICTURE_HEIGHT, px_To_px(660));

                    bitmap = ImageTools.getClipImageByPath(path);
                    mClipImageLayout.init(bitmap, width, height);
                }
                else if(from == COUPONS_FLAG)
                {
                    // The card or coupon background frame is 400x225; the logo branch below uses
                    // 150x150.
                    width = px_To_px(FIRST_COUPONS_CLIP_WIDTH);
                    height = px_To_px(FIRST_COUPONS_CLIP_HEIGHT);

                    bitmap = ImageTools.getClipImageByPath(path);
                    mClipImageLayout.init(bitmap, width, height);
                }
                else if(from == COUPONS_SECOND_FLAG)
                {
                    width = px_To_px(SECOND_COUPONS_CLIP_WIDTH);
                    height = px_To_px(SECOND_COUPONS_CLIP_HEIGHT);

                    bitmap = ImageTools.getClipImageByPath(path);
                    mClipImageLayout.init(bitmap, width, height);
                }
                else if(from == REALNAME_AUTHENTICATE_FLAG)
                {
                    // The real-name frame is 400x280, while the shop image and card photo branches
                    // use a square 150x150.
                    width = px_To_px(400);
                    height = px_To_px(280);

                    bitmap = ImageTools.getClipImageByPath(path);
                    mClipImageLayout.init(bitmap, width, height);
                }
                else if (from == MY_SHOP_IMAGE_FLAG)
                {
                    width = px_To_px(150);
                    height = px_To_px(150);

                    bitmap = ImageTools.getClipImageByPath(path);
                    mClipImageLayout.init(bitmap, width, height);
                }
                else if(from == CARD_USER_PHOTO_FLAG)
                {
                    width = px_To_px(150);
                    height = px_To_px(150);
                    
                    bitmap = ImageTools.getClipImageByPath(path);
                    mClipImageLayout.init(bitmap, width, height);
                }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Null when no branch loaded an image, for example on an empty path or an unknown from
        // value.
        if (bitmap != null)
        {
            bitmap.recycle();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        
        // This only updates what getIntent returns; the image is read in findViews, which runs
        // from onCreate, so a new intent does not reload it here.
        setIntent(intent);
    }

    /**
     * Only casts to int, truncating toward zero, so 150.0 becomes 150; no screen density is
     * applied.
     */
    private int px_To_px(float x)
    {
        return (int) x;
    }
    
    /**
     * Uses one factor, newWidth divided by the current width, for both axes so the aspect ratio is
     * kept: a 300x300 bitmap with newWidth 150 becomes 150x150; the true flag turns on filtering
     * while scaling.
     */
    private Bitmap zoomImage(Bitmap bgimage, double newWidth)
    {
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        Matrix matrix = new Matrix();
        float scale = (float) newWidth / width;
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
    }
}
