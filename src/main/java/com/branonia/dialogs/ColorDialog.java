/*
 * Shows a title-less grid built from the application's color list and, when a cell is tapped,
 * passes that cell's position to a listener and closes. The constructor shows the dialog itself,
 * so setOnItemSelectedListener must be called right after construction and before the user's first
 * tap.
 */
package com.branonia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.adapter.ColorAdapter;
import com.branonia.datamodel.ItemSelectListener;
import com.branonia.easytouch.EasyTouchApplication;

public class ColorDialog extends Dialog {

    private ItemSelectListener listener;
    private EasyTouchApplication app;

    public ColorDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The animation style is put on the window attributes before show() runs, so it also
        // applies to the opening animation.
        getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        show();

        app = ((EasyTouchApplication) context.getApplicationContext());
        setContentView(R.layout.color_activity_layout);
        GridView gridMenu = findViewById(R.id.theme_activity_gv_icon);
        ColorAdapter adapter = new ColorAdapter(context, 0, app.getColorList());
        gridMenu.setAdapter(adapter);

        gridMenu.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
    }

    private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // The listener gets only the grid position, not the color object.
        listener.onSelected(position);
        dismiss();
    }

    public void setOnItemSelectedListener(ItemSelectListener listener) {
        this.listener = listener;
    }
}
