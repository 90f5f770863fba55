package com.soldadex.tyte.utils;

import android.util.DisplayMetrics;

import com.soldadex.tyte.SoldaDex;

/**
 * Facts about the device's screen.
 */
public class SystemInfoHelper {

    /**
     * @return width and height of the screen in pixels
     */
    public static int[] screenPixelSize() {
        DisplayMetrics dm = SoldaDex.RES().getDisplayMetrics();
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    /**
     * @return the logical density (1 on a 160 dpi screen)
     */
    public static float screenDensity() {
        return SoldaDex.RES().getDisplayMetrics().density;
    }
}
