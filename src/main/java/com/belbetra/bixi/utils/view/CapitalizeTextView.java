package com.belbetra.bixi.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows the text it is given with its first letter in upper case, e.g. "music"
 * shows as "Music".
 */
public class CapitalizeTextView extends TextView {

    public CapitalizeTextView(Context context) {
        super(context);
    }

    public CapitalizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CapitalizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null && text.length() > 0) {
            text = Character.toUpperCase(text.charAt(0)) + text.subSequence(1, text.length()).toString();
        }
        super.setText(text, type);
    }
}
