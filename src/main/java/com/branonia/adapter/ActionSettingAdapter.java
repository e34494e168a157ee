/*
 * Turns each AppEntry of a shared list into a row with an icon and a label. An entry equal to
 * ActionCatalog.backNewAlt hides its row, and a null entry shows a "none" row with the add icon.
 * An entry with index 2000 fetches an installed app's icon by package name through
 * ActionSettingIconTask on a worker thread. Any other entry resolves a drawable whose name is its
 * icon name. The row's icon view holds the running task in its tag, and getView clears that tag
 * before each bind, so only the newest task started for that view may draw.
 */
package com.branonia.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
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

public class ActionSettingAdapter extends ArrayAdapter<AppEntry> {
    private String logTag = "ActionSettingAdapter---";
    ArrayList<AppEntry> items;
    Context context;
    PackageManager packageManager;

    /**
     * The same list goes to the superclass, so the row count the list view asks for is this list's
     * size and getView can index the list directly.
     */
    public ActionSettingAdapter(Context context, int textViewResourceId,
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
        // A row is inflated only when there is no recycled view to reuse. Its ViewHolder is kept
        // in the row's own tag, while the icon view's tag is left for the icon task.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.custom_action_layout, null);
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


        // The checks run in order: a real entry is drawn, the backNewAlt marker collapses its row
        // to GONE, and only a null entry reaches the last branch.
        if (entry != null && !entry.equals(ActionCatalog.backNewAlt)) {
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
                holder.icon.setTag(new ActionSettingIconTask(holder.icon).execute(entry.getPackageName()));


            } else {
                //if package
                Log.d(logTag, "getView: " + entry.getIconName());
                // getIdentifier looks the name up among this package's drawables and returns 0
                // when none matches.
                try {
                    String iconName = entry.getIconName();
                    int imageResource = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    holder.icon.setImageResource(imageResource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // An empty label collapses the text view, so the row shows only its icon.
            if (entry.getLabel().equals("")) {
                holder.label.setVisibility(View.GONE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }
            // These indices always use level 1 here, whatever the entry's state.
            switch (entry.getIndex()) {
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1010:
                    holder.icon.setImageLevel(1);
                    break;
                // The level follows the state, while the label is the generic rotate string.
                case 1008:
                    holder.icon.setImageLevel(entry.getState());
                    holder.label.setText(context.getResources().getString(R.string.str_action_rote));
                    break;
                // Index 1012 works like 1008: the state picks the drawable level, and the text is
                // the generic sound-mode string.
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
            // A null entry still gets a visible row, labelled str_action_none and drawn with the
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
            }
        }

        return v;

    }


    private static class ViewHolder {
        ImageView icon;
        TextView label;
    }


    /**
     * Loads an app icon away from the UI thread: doInBackground runs on a worker thread, and
     * onPostExecute passes the result to showIcon on the UI thread.
     */
    class ActionSettingIconTask extends AsyncTask {
        private ImageView imageView;

        public ActionSettingIconTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * The tag check drops the result once getView has rebound this icon view or cleared its
         * tag. A null result means no icon was found, and the action_add drawable is shown
         * instead.
         */
        protected void showIcon(Drawable result) {
            if (imageView.getTag() != this) {
                return;
            }
            if (result != null && imageView != null) {
                imageView.setImageDrawable(result);
            } else {
                imageView.setImageResource(R.drawable.action_add);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {

            Drawable loadedDrawable = null;
            try {
                // params[0] is the package name given to execute. An unknown package makes
                // getApplicationIcon throw, and the result stays null.
                loadedDrawable = packageManager.getApplicationIcon(params[0].toString());
            } catch (Exception e) {

            }
            return loadedDrawable;
        }

        @Override
        protected void onPostExecute(Object result) {
            showIcon((Drawable) result);
        }
    }


}
