/*
 * Static helpers that decode an image byte array into a Bitmap and read its size and pixel colors.
 */
package com.opera.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.opera.common.AppHelper;

public class BitmapUtils
{

    public static String getAnalyticsId() {
        return AppHelper.getReferrerCampaign("UA-XXXXXXXX-X");
    }

    public static Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static int getBitmapWidth(Bitmap bp) {
        return bp.getWidth();
    }

    public static int getBitmapHeight(Bitmap bp) {
        return bp.getHeight();
    }

    public static int[] getBitmapPixels(Bitmap bp) {
        int width = bp.getWidth();
        int height = bp.getHeight();
        int[] pixels = new int[width * height];
        // Stride equals width, so rows pack with no gaps: a 3x2 bitmap puts row 0 at indices 0-2
        // and row 1 at 3-5, one ARGB int each.
        bp.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }
}
