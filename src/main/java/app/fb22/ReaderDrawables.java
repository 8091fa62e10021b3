/*
 * Shared drawing helpers for the reader UI: color constants, density-scaled sizes, cover bitmaps
 * from one resource, a cached plain background and a placeholder tile drawn on first use. The
 * sizes are static fields first computed with density 1 and recomputed when an instance is built
 * with a Context, so code that reads them should run after that constructor. The placeholder is
 * cached with the size in effect on its first use.
 */
package app.fb22;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import res.ResDrawables;

public class ReaderDrawables {
    private static final int coverImageId = ResDrawables.cover;
    /**
     * Same id as the cover, so loadDefaultCover and loadRotatedCover decode the same resource; the
     * second turns it by 90 degrees.
     */
    private static final int defaultCoverImageId = coverImageId;
    private static Drawable backgroundDrawable;
    private static Drawable placeholderDrawable;

    // Simple colors
    public static final int transparentColor = Color.argb(0, 0, 0, 0);
    public static final int dimColor = Color.argb(208, 136,136,136);
    public static final int blackColor = Color.rgb(0, 0, 0);
    public static final int accentColor = Color.argb(255,223,91,7);
    public static final int lightGrayColor = Color.argb(223,179,179,179);
    public static final int successColor = Color.rgb(15, 167, 31); // 0FA71F
    public static final int overlayColor = Color.argb(192, 0x9f, 0x9f, 0x9f);

    /**
     * Stays 1 until the constructor runs, so the sizes below start out unscaled.
     */
    public static float density = 1;
    public static int paddingSmall = (int)(8 * density);
    public static int paddingLarge = (int)(32 * density);
    public static int placeholderSize = (int)(50 * density);
    public static int borderWidth = (int)(2 * density);

    private static int coverWidth = (int)(102 * density);

    public ReaderDrawables(Context context) {
        // Writes static fields, so each new instance rescales the sizes for every caller.
        density  = context.getResources().getDisplayMetrics().density;

        paddingSmall = (int)(8 * density);
        paddingLarge = (int)(32 * density);
        borderWidth = (int)(2 * density);

        // Scaled from the already truncated border width: density 1.5 gives border 3 and
        // placeholder 75, but density 1.3 gives border 2 and placeholder 50 instead of 65.
        placeholderSize = borderWidth * 25;

        coverWidth = (int)(102 * density);
    }

    /**
     * Creates a new filtered bitmap. At 90 degrees a 100x150 input comes back 150x100.
     */
    public static Bitmap rotateBitmap(Bitmap bm, float rotation_angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation_angle);
        return Bitmap.createBitmap(bm, 0, 0,
                bm.getWidth(), bm.getHeight(),
                matrix, true);
    }

    public static Drawable getBackgroundDrawable() {
        if (backgroundDrawable == null) {
            backgroundDrawable = new ColorDrawable(0xFF0F9D59);
        }
        return backgroundDrawable;
    }

    public static Drawable loadDefaultCover(Resources res) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, defaultCoverImageId);

        return new BitmapDrawable(res, bitmap);
    }

    public static int getCoverWidth() {
        return coverWidth;
    }

    /**
     * Built once from the first caller's resources and the placeholderSize of that moment. Later
     * density changes don't resize it.
     */
    private static Drawable getPlaceholder(Resources res) {
        if (placeholderDrawable == null) {
           placeholderDrawable = createPlaceholder(res, 0xFF333333, placeholderSize);
        }
        return placeholderDrawable;
    }

    /**
     * Fills a light gray square, then a solid shape in the given color with its top-right corner
     * cut off. For size 50 the cut runs from (35,0) to (50,15).
     */
    private static Drawable createPlaceholder(Resources res, int color, int size) {
        Drawable background = new ColorDrawable(0xFFD0D0D0);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.setBounds(0,0, canvas.getWidth(), canvas.getHeight());
        background.draw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        Path path1 = new Path();
        path1.moveTo(0,0);
        path1.lineTo(0.7f * size,0);
        path1.lineTo(size, 0.3f * size);
        path1.lineTo(size,size);
        path1.lineTo(0,size);
        path1.close();
        canvas.drawPath(path1, paint);
        return new BitmapDrawable(res, bitmap);
    }

   public static Drawable loadRotatedCover(Resources res) {
       Bitmap bitmap = BitmapFactory.decodeResource(res, coverImageId);
       bitmap = rotateBitmap(bitmap, 90);
       return new BitmapDrawable(res, bitmap);
   }

    public static Drawable createPlaceholderFromContext(Context ctx, int color, int size) {
        return  createPlaceholder(ctx.getResources(), color, size);
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Null views are ignored. API 16 and later use setBackground; older versions use
     * setBackgroundDrawable.
     */
    public static void setViewBackground(View v, Drawable bkrg) {
        if (v == null) return;

        if (isJellyBeanOrLater()) {
            v.setBackground(bkrg);
        }
        else {
            v.setBackgroundDrawable(bkrg);
        }
    }

    public static void applyPlaceholderBackground(View v) {
        if (v == null) return;
        Drawable bk = getPlaceholder(v.getContext().getResources());
        setViewBackground(v, bk);
    }
}
