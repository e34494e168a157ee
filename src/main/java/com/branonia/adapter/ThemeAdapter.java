package com.branonia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import java.util.ArrayList;

/**
 * Shows one theme image per row. Every item must be an Integer drawable resource id.
 */
public class ThemeAdapter extends ArrayAdapter<Integer> {
    ArrayList<Integer> items;
    Context context;

    public ThemeAdapter(Context context, int textViewResourceId,
                        ArrayList<Integer> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        ViewHolder holder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.theme_item_layout, null);
            holder = new ViewHolder();

            holder.icon = v.findViewById(R.id.theme_item_layout_img);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        // A bad id is caught and printed, and the row keeps the image it already had.
        try {
            holder.icon.setImageDrawable(context.getResources().getDrawable(items.get(position)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;

    }

    private static class ViewHolder {

        ImageView icon;
    }


}
