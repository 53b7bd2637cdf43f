package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for android-gif-drawable's GifImageView: the served library decodes GIFs with its own
 * native library, which Robolectric cannot load, so a layout holding a GifImageView with a src
 * fails to inflate. This plain ImageView shows its image without animating it.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
