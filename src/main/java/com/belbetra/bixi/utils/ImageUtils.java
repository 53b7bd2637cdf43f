package com.belbetra.bixi.utils;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

public class ImageUtils {

    /**
     * This function set the color of shape drawable.
     * @param view A view to set color in shape drawable.
     * @param imageId Id of imageview in this view.
     * @param color Color to be set.
     */
    public static void setImageViewShapeColor(View view, int imageId, int color) {
        ImageView iv = ((ImageView) view.findViewById(imageId));
        // The image's drawable must be a GradientDrawable, such as a shape resource, or this cast
        // throws ClassCastException.
        GradientDrawable bgShape = (GradientDrawable) iv.getDrawable();
        bgShape.setColor(color);
    }
}
