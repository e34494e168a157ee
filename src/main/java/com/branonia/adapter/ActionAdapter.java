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
 * Adapter with one row per AppEntry. A null entry hides its row. Index 2000 loads its icon in the
 * background; other entries use the drawable named by their icon name.
 */
public class ActionAdapter extends ArrayAdapter<AppEntry> {
    private final String logTag = "ActionAdapter---";
    ArrayList<AppEntry> items;
    Context context;
    PackageManager packageManager;

    public ActionAdapter(Context context, int textViewResourceId,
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
            v = vi.inflate(R.layout.custom_action_layout, null);
            holder = new ViewHolder();
            holder.icon = v.findViewById(R.id.custom_button_layout_img);
            holder.label = v.findViewById(R.id.custom_button_layout_text);
            v.setTag(holder);
        } else {
            // A recycled row carries its holder in the tag, so findViewById runs only once per
            // inflated view.
            holder = (ViewHolder) v.getTag();
        }


        final AppEntry entry = items.get(position);
        // The icon's tag names the icon load this row waits for, so a late load for an entry the
        // row no longer shows leaves the row alone.
        holder.icon.setTag(null);

        if (entry != null) {


            // Visibility is reset on every call because a recycled view may have been hidden by
            // the null-entry branch.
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
                holder.icon.setTag(new ActionIconLoadTask(holder, position).execute(entry.getPackageName()));


            } else {
                //if package
                try {
                    String iconName = entry.getIconName();
                    // getIdentifier returns 0 when no drawable in this package has that name.
                    int imageResource = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                    holder.icon.setImageResource(imageResource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // This runs after the title is set, so an empty label hides the text view. The switch
            // below can still replace the text.
            if (entry.getLabel().equals("")) {
                holder.label.setVisibility(View.GONE);
            } else {
                holder.label.setVisibility(View.VISIBLE);
            }
            // For these indices the entry's state becomes the icon's drawable level, so one
            // drawable can show several states.
            switch (entry.getIndex()) {
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1010:
                case 1029:
                case 1030:
                    holder.icon.setImageLevel(entry.getState());
                    break;
                case 1008:
                    holder.icon.setImageLevel(entry.getState());
                    // State 1 selects str_action_rote; every other state selects
                    // str_action_lock_rote.
                    if (entry.getState() == 1) {
                        holder.label.setText(context.getResources().getString(R.string.str_action_rote));
                    } else {
                        holder.label.setText(context.getResources().getString(R.string.str_action_lock_rote));
                    }
                    break;
                case 1012:
                    holder.icon.setImageLevel(entry.getState());
                    // State 0 gives Silent and 1 gives Vibrate. Any other value, such as 2 or
                    // -1, gives Normal.
                    if (entry.getState() == 0) {
                        holder.label.setText(context.getResources().getString(R.string.str_sound_mode_Silent));
                    } else if (entry.getState() == 1) {
                        holder.label.setText(context.getResources().getString(R.string.str_sound_mode_Vibrate));
                    } else {
                        holder.label.setText(context.getResources().getString(R.string.str_sound_mode_Normal));
                    }
                    break;

            }

        } else {
            // A null entry keeps its slot in the list but its row is hidden.
            v.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);
        }

        return v;

    }


    private static class ViewHolder {
        ImageView icon;
        TextView label;
    }


    /**
     * Looks up an installed app's icon by package name off the UI thread. The result goes to the
     * holder captured when getView started, while that row still shows this entry.
     */
    class ActionIconLoadTask extends AsyncTask {
        private ViewHolder holder;
        private int position;

        public ActionIconLoadTask(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        /**
         * When no icon was found, the row shows the add drawable and hides its label. The entry at
         * this position is replaced with ActionCatalog.add, so later getView calls render that
         * entry.
         */
        protected void showIcon(Drawable result) {
            boolean rowShowsThisEntry = holder.icon.getTag() == this;
            if (result != null && holder.icon != null) {
                if (rowShowsThisEntry) {
                    holder.icon.setImageDrawable(result);
                    holder.label.setVisibility(View.VISIBLE);
                }
            } else {
                // if check result==null, error add button
                if (rowShowsThisEntry) {
                    holder.icon.setImageResource(R.drawable.action_add);
                    holder.label.setVisibility(View.GONE);
                }
                items.remove(position);
                items.add(position, ActionCatalog.add);
            }
        }


        @Override
        protected Object doInBackground(Object... params) {

            Drawable loadedDrawable = null;
            try {
                // Any lookup failure, such as a package that is not installed, leaves the result
                // null, and showIcon then takes the fallback branch.
                loadedDrawable = packageManager.getApplicationIcon(params[0].toString());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return loadedDrawable;
        }

        @Override
        protected void onPostExecute(Object result) {
            showIcon((Drawable) result);

        }
    }




}
