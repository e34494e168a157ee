/*
 * Shows one swatch per color in the given Integer array and marks the swatch whose position
 * matches the background color index stored on the application object. Each row tints its own copy
 * of a shared background drawable with its color.
 */
package com.branonia.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.easytouch.EasyTouchApplication;

public class ColorAdapter extends ArrayAdapter {
    EasyTouchApplication app;
    Integer[] colors;
    Context context;

    public ColorAdapter(Context context, int textViewResourceId,
                        Integer[] colors) {
        super(context, textViewResourceId, colors);
        this.colors = colors;
        this.context = context;
        // The application context must be an EasyTouchApplication, or this cast throws
        // ClassCastException.
        app = (EasyTouchApplication) this.context.getApplicationContext();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        ColorViewHolder holder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.item_background_color_layout, null);
            holder = new ColorViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ColorViewHolder) v.getTag();
        }

        Drawable d = ContextCompat.getDrawable(context, R.drawable.item_color_background_drawable);
        // Drawables loaded from one resource share their state. mutate gives this row its own
        // copy, so tinting it does not recolor the other swatches.
        d = d.mutate();
        // SRC_IN keeps the drawable's shape and alpha but fills it with colors[position].
        d.setColorFilter(new PorterDuffColorFilter(colors[position], PorterDuff.Mode.SRC_IN));
        holder.background.setBackground(d);

        // Only the row at the stored index shows the check. Every other row hides it, which also
        // clears a check left on a recycled view.
        if (position == app.getBackgroundColorIndex()) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }
        return v;
    }


    private static class ColorViewHolder {
        ImageView background, check;

        private ColorViewHolder(View itemview) {
            background = itemview.findViewById(R.id.item_background_color_img);
            check = itemview.findViewById(R.id.item_background_color_check);
        }
    }


}
