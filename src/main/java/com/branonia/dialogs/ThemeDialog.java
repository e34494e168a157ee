/*
 * Shows a title-less grid built from the application's theme list and passes the tapped cell's
 * position to a listener before closing. The dialog shows itself inside the constructor, so the
 * listener must be set right after construction and before the first tap.
 */
package com.branonia.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.adapter.ThemeAdapter;
import com.branonia.datamodel.ItemSelectListener;
import com.branonia.easytouch.EasyTouchApplication;

@SuppressLint("ResourceType")
public class ThemeDialog extends Dialog {

    private ItemSelectListener listener;
    private EasyTouchApplication app;

    public ThemeDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The animation style is set before show() runs, so it also affects the opening animation.
        getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.theme_activity_layout);
        setCanceledOnTouchOutside(true);
        show();

        app = ((EasyTouchApplication) context.getApplicationContext());

        GridView gridMenu = findViewById(R.id.theme_activity_gv_icon);
        ThemeAdapter adapter = new ThemeAdapter(context, 0, app.getThemeList());
        gridMenu.setAdapter(adapter);
        gridMenu.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The listener gets the grid position only, not the theme object.
        listener.onSelected(position);
        dismiss();
    }

    public void setOnItemSelectedListener(ItemSelectListener listener) {
        this.listener = listener;
    }
}
