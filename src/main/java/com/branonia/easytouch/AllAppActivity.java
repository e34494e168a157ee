/*
 * Builds the app list once in initData and binds it in initViews, so initData must run first or
 * the list is empty. The apps are the activities that answer the launcher intent, sorted by label
 * without regard to case. Each tap sends the chosen AppInfo as a parcel inside the service intent.
 */
package com.branonia.easytouch;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.adapter.AppAdapter;
import com.branonia.datamodel.AppInfo;
import com.branonia.service.EasyTouchService;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the launchable apps. The picked one goes back to EasyTouchService as "add_app_key" with
 * the favorites slot "pos" this screen was started with, and the screen closes.
 */
public class AllAppActivity extends BaseActivity {
    private ArrayList<AppInfo> apps = new ArrayList<>();

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_all_app;
    }

    @Override
    public int getTitleResId() {
        return R.string.str_action_favor;
    }

    @Override
    public void initData() {
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // An app with several launcher activities appears once per activity, each with its own
        // label and icon.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            apps.add(new AppInfo(info.loadLabel(pm).toString(), info.activityInfo.packageName,
                    info.loadIcon(pm)));
        }
        Collections.sort(apps, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
    }

    @Override
    public void initViews() {
        ListView list = findViewById(R.id.all_app_list);
        list.setAdapter(new AppAdapter(this, 0, apps));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, EasyTouchService.class);
            intent.setAction("cleanerstudio.easytouch.assistivetouch.virtualhomebutton.action.startforeground");
            intent.putExtra("add_app_key", apps.get(position));
            // Passes on the slot this screen was started with; without a "pos" extra the app goes
            // to slot 0.
            intent.putExtra("pos", getIntent().getIntExtra("pos", 0));
            startService(intent);
            finish();
        });
    }
}
