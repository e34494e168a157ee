/*
 * A text view that loads its typeface from the app assets according to the customFont attribute,
 * with Sans.ttf used both for value 0 and when no attributes are given.
 */
package com.branonia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context, AttributeSet attrs) {
        // Passing 0 as the style attribute means no theme text view style is applied, unlike the
        // two-argument AppCompatTextView constructor.
        super(context, attrs, 0);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // Absent customFont reads as 0. Values 1 to 3 pick their own fonts, and anything else,
            // such as 5 or -1, takes the medium font.
            int font = typedArray.getInt(R.styleable.CustomTextView_customFont, 0);
            Typeface typeface;
            switch (font) {
                case 0:
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            "fonts/Sans.ttf");
                    break;
                case 1:
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            "fonts/SFProTextLight.otf");
                    break;
                case 2:
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            "fonts/SFProTextUltralight.otf");
                    break;
                case 3:
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            "fonts/SFRegular.otf");
                    break;
                default:
                    typeface = Typeface.createFromAsset(context.getAssets(),
                            "fonts/SFProTextMedium.otf");
                    break;
            }
            // The typeface is set before recycle; each instance loads its own copy from assets.
            setTypeface(typeface);
            typedArray.recycle();
        } else {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Sans.ttf");
            setTypeface(typeface);
        }
    }
}
