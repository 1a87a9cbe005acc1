package com.oblazo.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class ImageUtils {

    /**
     * @param bitmap source image
     * @param color colour as parsed by {@link Color#parseColor(String)}
     * @return a copy of the image painted in that colour, or null for a null image
     */
    public static Bitmap tintBitmap(Bitmap bitmap, String color) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel whatever config the source has.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps the source's alpha and replaces its colour, so transparent pixels stay
        // transparent. Colour text that parseColor can't read throws.
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
