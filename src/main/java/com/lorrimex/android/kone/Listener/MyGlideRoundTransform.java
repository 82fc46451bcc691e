/*
 * Glide transformation that center-crops a bitmap to the requested size and then draws it through
 * a shader into a rounded rectangle. The radius is converted from dp to pixels once in the
 * constructor; it alone decides equality and goes into both cache keys.
 */
package com.lorrimex.android.kone.Listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide圆角变换（先居中裁剪），圆角半径单位dp
 */
public class MyGlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.lorrimex.android.kone.Listener.MyGlideRoundTransform";
    private final float radius;

    public MyGlideRoundTransform(Context context, int dp) {
        // Pixels = density × dp; for example density 3.0 and 8 dp give a 24 px radius.
        this.radius = context.getResources().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints the cropped bitmap at its own coordinates. CLAMP only matters outside
        // its bounds, and the rect never reaches those because it matches the source size.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0f, 0f, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MyGlideRoundTransform && ((MyGlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        // The key string is ID followed by the float, e.g. ID + "24.0", so hashCode and the disk
        // cache key agree with equals.
        return (ID + radius).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radius).getBytes(CHARSET));
    }
}
