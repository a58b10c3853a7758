/*
 * Darkens bitmaps for Glide by drawing them through a colour matrix that scales red, green and
 * blue alike and leaves alpha. Glide calls transform on its own requests, and darken applies the
 * same step to a bitmap obtained elsewhere, using the pool fetched at construction. getId carries
 * the level, so results for different levels are cached apart.
 */
package teltara.gallery.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Darkens a bitmap by the given level: each colour channel is scaled by (1 - level), so 0.1
 * leaves 90% of the brightness. Alpha is kept.
 */
public class BrightnessTransformation extends BitmapTransformation {
    private final float level;
    private final BitmapPool pool;

    public BrightnessTransformation(Context context, float level) {
        super(context);
        this.level = level;
        this.pool = Glide.get(context).getBitmapPool();
    }

    /** Darkens a bitmap decoded outside a Glide request, such as a rotated decode. */
    public Bitmap darken(Bitmap bitmap) {
        return transform(pool, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // A bitmap can report a null config; ARGB_8888 is then used for the output.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(width, height, config);
        // The pool may hold no bitmap of this size and config, so one is created.
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }
        // Example: level 0.25 gives factor 0.75, so a red channel of 200 is drawn as 150.
        float factor = 1.0f - level;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(factor, factor, factor, 1.0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public String getId() {
        return "BrightnessTransformation(level=" + level + ")";
    }
}
