package com.oblazo.android.inapp.Utils;

import android.content.Context;
import android.content.res.Resources;

public class PopUpUtils {

    /**
     * This method changes the scale of the pop up layout if this need it,
     * based on the width and height of the device screen.
     * The output is the scale to the max width or height, depending on the layout characteristics.
     *
     * @param webWidth Width of the InApp content.
     * @param webHeight Height of the InApp content.
     */
    public static double scalePopUp(int webWidth, int webHeight) {

        // System resources give the full display size, independent of any activity's window.
        double screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        double screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        double widthRatio = 1;
        double heightRatio = 1;

        // Content that already fits keeps a ratio of 1, so the result never exceeds 0.9.
        if (webWidth > screenWidth) {
            widthRatio = screenWidth / webWidth;
        }
        if (webHeight > screenHeight) {
            heightRatio = screenHeight / webHeight;
        }
        // The smaller ratio wins so both sides fit; e.g. content 2000x1000 on a 1000x2000 screen
        // gives 0.5, returned as 0.45.
        if (widthRatio < heightRatio) {
            return widthRatio*0.9;
        } else {
            return heightRatio*0.9;
        }
    }

    /**
     * This method change the size of the pop up layout to full screen (90% horizontal/vertical).
     * @param webWidth Width of the InApp content.
     * @param webHeight Height of the InApp content.
     */
    public static double[] fullScreenResize(int webWidth, int webHeight) {
        // The target area is 90% of the screen on each axis.
        double width = Resources.getSystem().getDisplayMetrics().widthPixels*0.9;
        double height = Resources.getSystem().getDisplayMetrics().heightPixels*0.9;

        double step = width - webWidth;
        double stepY = height - webHeight;

        // Both sides are grown by the same amount, the smaller gap, so the content fills one axis
        // without overflowing the other.
        if(step >= 0 && stepY >= 0) {
            if(step > stepY) {
                return new double[]{webWidth+stepY, webHeight+stepY};
            } else {
                // E.g. a 900x1800 target and 400x600 content give gaps 500 and 1200; adding 500
                // yields 900x1100.
                return new double[]{webWidth+step, webHeight+step};
            }
        }else{
            // Content larger than the target on either side is set to the full target size, and
            // its own proportions are dropped.
            return new double[]{width, height};
        }
    }

    public static float changeToDP(Context context,int pixels){
        float scale = context.getResources().getDisplayMetrics().density;
        // Dividing by density turns pixels into dp; e.g. 300 px at density 2.0 gives 150 dp.
        return pixels/scale;
    }
}
