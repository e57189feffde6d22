package pl.jallavan.mobile.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap helpers.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * A copy of the bitmap with its corners rounded to the radius, transparent outside them.
     */
    public static Bitmap roundCorners(final Bitmap source, final float radius) {
        Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius,
                radius, paint);
        return rounded;
    }
}
