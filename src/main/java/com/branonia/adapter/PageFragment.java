/*
 * Shows one page of panel slots in a grid and lets the user replace a slot's action. onCreateView
 * reloads the application's stored lists, picks the main or device list by the "page" argument and
 * binds it to the grid; a tap goes through selectAction to the action dialog. The chosen action is
 * written into the same list object the application holds, and then the whole list is saved under
 * the key chosen in onCreateView. Those fields are always set before any tap, because the click
 * listener is attached only after them.
 */
package com.branonia.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.action.ActionCatalog;
import com.branonia.datamodel.AppEntry;
import com.branonia.dialogs.SelectActionDialog;
import com.branonia.easytouch.EasyTouchApplication;
import com.branonia.service.EasyTouchService;
import com.branonia.util.AppUtils;

import java.util.ArrayList;

/**
 * One panel settings page: "page" 0 shows the main panel slots, 1 the device page slots. A tapped
 * slot takes the action picked in SelectActionDialog; the list is saved and a running service is
 * sent the start-foreground action so its popup reloads it.
 */
public class PageFragment extends Fragment {
    private EasyTouchApplication app;
    private ArrayList<AppEntry> items;
    private String listKey;
    private ActionSettingAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_fragment_layout, container, false);
        app = (EasyTouchApplication) requireContext().getApplicationContext();
        // Reloads from the store first, so the grid starts from the saved lists and not from list
        // objects still in memory.
        app.loadItems();
        // A missing "page" key reads as 0 and so shows the main page; every other value shows the
        // device page.
        boolean mainPage = requireArguments().getInt("page") == 0;
        items = mainPage ? app.getMainItems() : app.getSettingItems();
        listKey = mainPage ? "list_main" : "list_setting";
        adapter = new ActionSettingAdapter(requireContext(), 0, items);
        GridView grid = view.findViewById(R.id.page_fragment_gv_slots);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, v, position, id) -> selectAction(position));
        return view;
    }

    private void selectAction(int slot) {
        SelectActionDialog dialog = new SelectActionDialog(requireContext(), R.style.Theme_Dialog,
                SelectActionDialog.ActionType.ALL_ACTION);
        // The dialog reports a position in ActionCatalog.getMainActions(); position 0 is "none".
        dialog.setActionListener(position -> {
            // Because items is the application's own list object, replacing the slot in place also
            // changes what the application returns.
            items.set(slot, ActionCatalog.getMainActions().get(position));
            adapter.notifyDataSetChanged();
            app.saveList(listKey, items);
            // Only a running service is sent the intent; when it is stopped, the save above is the
            // only effect.
            if (AppUtils.isServiceRunning(app, EasyTouchService.class)) {
                Intent intent = new Intent(requireContext(), EasyTouchService.class);
                intent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.action.startforeground");
                requireContext().startService(intent);
            }
        });
    }
}
