package com.belbetra.bixi.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;


import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;

/**
 * Static helpers for views. Resource ids passed in as colors or images are resolved against the
 * given Context.
 */
public class ViewUtils {

    /**
     * A viewId of -1 targets v itself. Any other id must exist under v, or findViewById returns
     * null and the call throws.
     */
    public static void changeViewVisibility(View v, int viewId, int visibility){
        if(viewId != -1){
            v.findViewById(viewId).setVisibility(visibility);
        } else {
            v.setVisibility(visibility);
        }
    }

    /**
     * @param v             the view whose background color is read
     * @return int          the background color, or 0 if it is not a ColorDrawable
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBackgroundColor(View v){
        // A view with no background, or with a non-color background, also yields 0. That is the
        // same value as fully transparent, so the two cannot be told apart.
        return getColor(v.getBackground());
    }

    /**
     * @param back          the background drawable to get the color of
     * @return int          the color, or 0 if it is not a ColorDrawable
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static int getColor(Drawable back){

        if (back instanceof ColorDrawable) {

            ColorDrawable cd = (ColorDrawable) back;

            // From HONEYCOMB up the public getter is used. Below it the color is read from the
            // drawable's private state by reflection.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                return cd.getColor();

            } else {
                try {
                    // Get private mState field
                    Field fieldState = cd.getClass().
                            getDeclaredField("mState");

                    // Let us access it
                    fieldState.setAccessible(true);

                    // Get private mUseColor field from mState
                    Object objectState = fieldState.get(cd);
                    Field fieldUseColor = objectState.getClass().
                            getDeclaredField("mUseColor");

                    // Let us access it
                    fieldUseColor.setAccessible(true);
                    // Get value of mUseColor field from mState
                    return fieldUseColor.getInt(objectState);

                } catch (NoSuchFieldException | IllegalAccessException e) {
                    // A missing or inaccessible field is only printed, and the method falls
                    // through to return 0.
                    e.printStackTrace();
                }
            }

        }
        return 0;
    }

    /**
     * Logs only and returns nothing. The first value is 0 unless the image drawable is a
     * ColorDrawable.
     */
    public static void getColor(CircleImageView imageView){

        Log.d("COLOR GETCOLOR", "" + getColor(imageView.getDrawable()));
        Log.d("COLOR FILTERED", "" + imageView.getColorFilter());
        Log.d("COLOR SOLID", "" + imageView.getSolidColor());
    }

    /**
     * @param v         root view of layout
     * @param layout    id of view to be set BG
     * @param color     color resource
     */
    public static void setBackgroundColor(View v, int layout, int color, Context context){

        try {
            // color is a resource id and is resolved to ARGB here. A missing view or resource is
            // printed and ignored.
            v.findViewById(layout).setBackgroundColor(ContextCompat.getColor(context, color));
            // Logs the color just set on the layout.
            Log.d("BG_COLOR", "" + ViewUtils.getBackgroundColor((v.findViewById(layout))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void changeCircleImageColor(CircleImageView img, int color, Context c){

        // Filter and border get the same resolved color.
        img.setColorFilter(ContextCompat.getColor(c, color));
        img.setBorderColor(ContextCompat.getColor(c, color));
    }

    public static void setDrawable(TextView textView, int position, int image ){

        // Position 0 to 3 means left, top, right, bottom. The 0 ids clear the other sides, and any
        // other position leaves the TextView unchanged.
        switch(position) {

            case 0:
                textView.setCompoundDrawablesWithIntrinsicBounds(image, 0, 0, 0);
                break;
            case 1:
                textView.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0);
                break;
            case 2:
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, image, 0);
                break;
            case 3:
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, image);
                break;

        }
    }

    @SuppressWarnings("deprecation")
    public static void setDrawable(TextView textView, int position, int image, Context c){


        Drawable orig = c.getResources().getDrawable(image);
        // setCompoundDrawables uses these bounds as they are. Halving them is what shrinks the
        // image: 48x48 becomes 24x24, and an odd 25 truncates to 12.
        orig.setBounds(0, 0, (int)(orig.getIntrinsicWidth() * 0.5), (int)(orig.getIntrinsicHeight() * 0.5));
        ScaleDrawable sd = new ScaleDrawable(orig, 0, 0.5f, 0.5f);
        // getDrawable hands back orig itself, with the halved bounds, not a scaled wrapper.
        Drawable d = sd.getDrawable();

        switch(position) {

            case 0:
                textView.setCompoundDrawables(d, null, null, null);
                break;
            case 1:
                textView.setCompoundDrawables(null, d, null, null);
                break;
            case 2:
                textView.setCompoundDrawables(null, null, d, null);
                break;
            case 3:
                textView.setCompoundDrawables(null, null, null, d);
                break;

        }
    }
}
