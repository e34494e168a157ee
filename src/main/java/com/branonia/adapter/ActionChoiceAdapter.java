package com.branonia.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.action.ActionCatalog;
import com.branonia.datamodel.AppEntry;

import java.util.ArrayList;

/**
 * Adapter for choosing actions. An entry equal to ActionCatalog.backNewAlt is hidden. A null entry
 * shows as "none" with the add icon. Every other entry shows its own label and icon.
 */
public class ActionChoiceAdapter extends ArrayAdapter<AppEntry> {
    ArrayList<AppEntry> items;
    Context context;
    PackageManager packageManager;

    public ActionChoiceAdapter(Context context, int textViewResourceId,
                               ArrayList<AppEntry> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
        packageManager = context.getPackageManager();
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
            v = vi.inflate(R.layout.custom_action_setting_layout, null);
            holder = new ViewHolder();
            holder.icon = v.findViewById(R.id.custom_button_layout_img);
            holder.label = v.findViewById(R.id.custom_button_layout_text);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        final AppEntry entry = items.get(position);
        // The icon's tag names the icon load this row waits for; a late load for another entry
        // leaves the row alone.
        holder.icon.setTag(null);

        // backNewAlt is compared with equals, so any entry equal to it is hidden, not only that
        // same instance.
        if (entry != null && !entry.equals(ActionCatalog.backNewAlt)) {


            // The row is made visible again because a recycled view may come from a hidden
            // backNewAlt row.
            v.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);


            /**
             * Next set the title of the entry.
             */
            holder.label.setText(entry.getLabel());


            /**
             * check custom icon or package
             * */
            if (entry.getIndex() == 2000) {
                //if custom icon
                holder.icon.setTag(new ActionSettingIconLoadTask(holder.icon).execute(entry.getPackageName()));


            } else {
                //if package
                try {
                    // getIdentifier returns 0 when no drawable in this package has that name.
                    String iconName = entry.getIconName();
                    int imageResource = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    holder.icon.setImageResource(imageResource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (entry.getLabel().equals("")) {
                holder.label.setVisibility(View.GONE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }
            // Here these indices always use level 1 whatever the state. Entries 1008 and 1012
            // get one fixed label instead of a label chosen by state.
            switch (entry.getIndex()) {
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1010:
                    holder.icon.setImageLevel(1);
                    break;
                case 1008:
                    // The level still follows the entry's state, so the icon shows the current
                    // state while the text stays generic.
                    holder.icon.setImageLevel(entry.getState());
                    holder.label.setText(context.getResources().getString(R.string.str_action_rote));
                    break;
                case 1012:
                    holder.icon.setImageLevel(entry.getState());
                    holder.label.setText(context.getResources().getString(R.string.str_action_sound_mode));
                    break;

            }
        } else if (entry != null && entry.equals(ActionCatalog.backNewAlt)) {
            v.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);
        } else {
            // A null entry still takes a visible row. It is labelled str_action_none and uses the
            // drawable named by ActionCatalog.add's icon name.
            v.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(context.getResources().getString(R.string.str_action_none));
            try {
                String iconName = ActionCatalog.add.getIconName();
                int imageResource = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                holder.icon.setImageResource(imageResource);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return v;

    }


    private static class ViewHolder {
        ImageView icon;
        TextView label;
    }


    /**
     * Background icon lookup for index 2000 entries. It holds only the ImageView, so the list is
     * never changed here.
     */
    class ActionSettingIconLoadTask extends AsyncTask {
        private ImageView imageView;

        public ActionSettingIconLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Drawable loadedDrawable = null;
            try {
                // Exceptions are swallowed here. A null result makes onPostExecute show the add
                // drawable.
                loadedDrawable = packageManager.getApplicationIcon(params[0].toString());

            } catch (Exception e) {

            }
            return loadedDrawable;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (imageView.getTag() != this) {
                return;
            }
            if (result != null && imageView != null) {
                imageView.setImageDrawable((Drawable) result);
            } else {
                // if check result==null, error add button
                imageView.setImageResource(R.drawable.action_add);
            }


        }
    }


}
