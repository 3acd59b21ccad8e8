/*
 * Decodes a drawable resource at full size into a lower-memory bitmap.
 */
package com.garrebex.vlj_common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * リサイズせず、ARGB_4444で画像を読み込む
     */
    public static Bitmap loadImageLow(Resources res, int id) {
        BitmapFactory.Options imageOption = new BitmapFactory.Options();
        // ARGB_4444 stores 2 bytes per pixel, half of ARGB_8888, at the cost of colour depth.
        imageOption.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap image = BitmapFactory.decodeResource(res, id, imageOption);
        return image;
    }
}
