package com.branonia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.datamodel.AppInfo;

import java.util.ArrayList;

/**
 * Lists AppInfo rows with a name and an icon.
 */
public class AppAdapter extends ArrayAdapter<AppInfo> {
    ArrayList<AppInfo> items;
    Context context;

    public AppAdapter(Context context, int textViewResourceId,
                      ArrayList<AppInfo> items) {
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
            v = vi.inflate(R.layout.custom_app_layout, null);
            holder = new ViewHolder();

            holder.label = v.findViewById(R.id.custom_button_layout_text);
            holder.icon = v.findViewById(R.id.custom_button_layout_img);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        // Text and icon are set on every call, so a recycled row never keeps the previous app's
        // values.
        final AppInfo appInfo = items.get(position);
        holder.label.setText(appInfo.getName());
        holder.icon.setImageDrawable(appInfo.getIcon());


        return v;

    }

    private static class ViewHolder {

        ImageView icon;
        TextView label;
    }


}
