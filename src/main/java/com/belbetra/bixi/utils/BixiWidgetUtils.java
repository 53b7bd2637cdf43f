package com.belbetra.bixi.utils;

import android.widget.EditText;

public class BixiWidgetUtils {

    /*
          Clears the text of the given EditText
          @param editText
          the edit text to clear
         */
    public static void cleanEditText(EditText editText) {
        // Sets empty text rather than null. A null editText throws NullPointerException.
        editText.setText("");
    }
}
