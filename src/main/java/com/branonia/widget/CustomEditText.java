/*
 * An edit field whose typeface comes from the customFont attribute, loading one of five font files
 * from the app assets when the view is built. Without attributes it uses the same font as value 0.
 */
package com.branonia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context, attrs);
    }

    private void initTypeface(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
            // customFont defaults to 0 when absent. Values 0 to 3 select their own files and any
            // other value falls to the medium font, so for example 7 loads SFProTextMedium.otf.
            int font = typedArray.getInt(R.styleable.CustomEditText_customFont, 0);
            Typeface typeface;
            switch (font) {
                case 0:
                    // createFromAsset loads the file again for every instance, since nothing here
                    // caches the Typeface.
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
            setTypeface(typeface);
            typedArray.recycle();
        } else {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Sans.ttf");
            setTypeface(typeface);
        }
    }
}
