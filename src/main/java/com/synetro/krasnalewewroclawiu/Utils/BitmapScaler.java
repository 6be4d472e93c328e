package com.synetro.krasnalewewroclawiu.Utils;

import android.graphics.Bitmap;

/**
 * Scales a bitmap to a width or a height, keeping its aspect ratio.
 */
public class BitmapScaler {
    public static Bitmap scaleToFitWidth(Bitmap b, int width) {
        float factor = width / (float) b.getWidth();
        return Bitmap.createScaledBitmap(b, width, (int) (b.getHeight() * factor), true);
    }

    public static Bitmap scaleToFitHeight(Bitmap b, int height) {
        float factor = height / (float) b.getHeight();
        return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * factor), height, true);
    }
}
