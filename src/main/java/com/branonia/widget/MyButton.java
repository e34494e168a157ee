/*
 * A button that always sets Sans.ttf from the app assets, except in layout preview edit mode,
 * where it keeps its default typeface and loads no font.
 */
package com.branonia.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class MyButton extends AppCompatButton {
    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface();
    }

    private void initTypeface() {
        if (!isInEditMode()){
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/Sans.ttf");
            setTypeface(typeface);
        }
    }
}
