/*
 * Shows a grid of actions and reports the position the user taps. The constructor chooses the
 * action list by ActionType, builds the dialog and shows it at once. setActionListener must
 * therefore be called right after construction, before the first tap.
 */
package com.branonia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.action.ActionCatalog;
import com.branonia.adapter.ActionChoiceAdapter;
import com.branonia.datamodel.AppEntry;

import java.util.ArrayList;

public class SelectActionDialog extends Dialog {

    public enum ActionType {
        GESTURE_ACTION,
        ALL_ACTION
    }

    public interface ActionSelectListener {
        void onActionSelected(int position);
    }

    private ActionSelectListener listener;

    public SelectActionDialog(Context context, int themeResId, ActionType actionType) {
        super(context, themeResId);

        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_action_layout);
        GridView grid = findViewById(R.id.select_action_gv_icon);
        ArrayList<AppEntry> actions;
        // ALL_ACTION uses the main list, and any other type, including GESTURE_ACTION, uses the
        // panel list.
        if(actionType == ActionType.ALL_ACTION) {
            actions = ActionCatalog.getMainActions();
        } else {
            actions = ActionCatalog.getPanelActions();
        }
        ActionChoiceAdapter adapter = new ActionChoiceAdapter(context, 0, actions);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this::onItemClick);
        show();
    }

    private void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the list chosen in the constructor. The listener is called without a
        // null check, so one must be set before the first tap.
        listener.onActionSelected(position);
        dismiss();
    }

    public void setActionListener(ActionSelectListener listener) {
        this.listener = listener;
    }
}
