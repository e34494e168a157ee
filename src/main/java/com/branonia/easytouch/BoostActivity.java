/*
 * Runs a one-screen memory boost: onCreate checks a cooldown stored under last_time_boost and
 * either starts the rocket animation and a BoostTask or jumps straight to the finished state. The
 * task's background step gathers other app processes by a method chosen per Android version and
 * kills them at once. It then builds a list of up to 61 package names for display. Back on the
 * main thread, a worker thread walks that list, showing each name and killing its background
 * processes 100 ms apart, then switches the views to the done state. The boostDone flag gates the
 * back key and the Done button.
 */
package com.branonia.easytouch;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.ads.nativetemplates.TemplateView;
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.branonia.util.AdsManager;
import com.branonia.util.CooldownUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BoostActivity extends Activity {
    public TemplateView adTemplate;
    private ActivityManager activityManager;
    private PackageManager packageManager;
    /**
     * Filled by collectRunningApps and killed right away; never shown to the user.
     */
    private ArrayList<String> processNames;
    /**
     * Package names listed on screen during the scan; written on the background thread in
     * doInBackground and read later by the worker thread started in showResult.
     */
    private ArrayList<String> appNames;

    private ImageView rocketImage;
    private LottieAnimationView finishAnimation;
    private TextView scanText;
    private TextView boostedText;
    private Button doneButton;
    private AnimationDrawable rocketAnimation;
    /**
     * Stays false while scanning so onBackPressed ignores back; set true only by showBoostDone and
     * the two completion runnables in showResult.
     */
    private boolean boostDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature has to be requested before setContentView or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_boost);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageManager = getPackageManager();
        initViews();
        // When the check passes, the timestamp is saved under the same key before any work starts;
        // otherwise no scan or kill runs and the done screen shows at once.
        if (CooldownUtils.isCooldownElapsed(this, "last_time_boost")) {
            CooldownUtils.saveTimestamp(this, "last_time_boost");
            startBoostAnimation();
            new BoostTask().execute();
        } else {
            showBoostDone();
        }
    }

    private void startBoostAnimation() {
        rocketImage.setBackgroundResource(R.drawable.anim_optimize_boost);
        // The frames come from the drawable set as background just above, so this cast holds only
        // while that resource is an animation list.
        rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
        rocketAnimation.start();
    }

    /**
     * Needs startBoostAnimation to have run first, as rocketAnimation is null until then; both
     * callers in showResult are reached only on the path that started it.
     */
    private void stopBoostAnimation() {
        rocketAnimation.stop();
        rocketImage.setVisibility(View.INVISIBLE);
        finishAnimation.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the same final views as the completion runnables but never touches rocketAnimation,
     * which is not started on this path.
     */
    private void showBoostDone() {
        rocketImage.setVisibility(View.INVISIBLE);
        finishAnimation.setVisibility(View.VISIBLE);
        boostedText.setVisibility(View.VISIBLE);
        boostedText.setText(getString(R.string.device_in_good));
        scanText.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        boostDone = true;
    }

    private void initViews() {
        rocketImage = findViewById(R.id.img_rocket_boost);
        finishAnimation = findViewById(R.id.img_anim_finish);
        boostedText = findViewById(R.id.tv_boosting_boosted_phone);
        scanText = findViewById(R.id.tv_optimize_scanning_app);
        doneButton = findViewById(R.id.btOptimizeDone);
        doneButton.setOnClickListener(this::onDoneClicked);

        loadAd();
    }

    private void onDoneClicked(View view) {
        onBackPressed();
    }

    /**
     * Back does nothing until boostDone is true, so the screen can't be left mid-scan; the Done
     * button goes through the same check via onDoneClicked.
     */
    @Override
    public void onBackPressed() {
        if (boostDone) {
            super.onBackPressed();
        }
    }

    /**
     * Runs both collect steps off the main thread; its result is always null, so showResult picks
     * its branch by appNames alone.
     */
    private class BoostTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            // collectRunningApps kills what it finds straight away; collectInstalledApps only
            // builds the name list that showResult walks later.
            collectRunningApps();
            collectInstalledApps();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so showResult may touch views directly before handing the
            // slow loop to a new thread.
            showResult(s);
        }

        protected void showResult(String result) {
            scanText.setVisibility(View.VISIBLE);
            if (appNames != null) {
                // A separate thread is used because the loop sleeps between names: 61 names take
                // at least 6.1 seconds, too long to block the main thread.
                new Thread(new Runnable() {
                    public void run() {
                        for (int i = 0; i < appNames.size(); ++i) {
                            // Held in a local each pass so the posted runnable shows this name
                            // even after the loop has moved on.
                            String appName = appNames.get(i);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    scanText.setText(String.format(getString(R.string.optimize_scanning_application), appName));
                                }
                            });
                            try {
                                // Each displayed package gets its own kill here, apart from the
                                // kills in collectRunningApps; a failure is logged and the loop
                                // goes on.
                                activityManager.killBackgroundProcesses(appName);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Posted after the loop, so it runs after all name updates already queued
                        // and the done state is not replaced by a late name.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                stopBoostAnimation();
                                boostedText.setVisibility(View.VISIBLE);
                                boostedText.setText(getString(R.string.device_in_good));
                                scanText.setVisibility(View.GONE);
                                doneButton.setVisibility(View.VISIBLE);
                                boostDone = true;
                            }
                        });
                    }
                }).start();
            } else {
                // Used when no name list exists: shows a fixed label and finishes after a fixed
                // 2-second delay instead of a per-app loop.
                scanText.setVisibility(View.VISIBLE);
                scanText.setText(String.format(getString(R.string.optimize_scanning_application), "CPU, GPU, RAM"));

                // Created on the main thread inside onPostExecute, so the delayed runnable also
                // runs there and may update views.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        stopBoostAnimation();
                        boostedText.setVisibility(View.VISIBLE);
                        boostedText.setText(getString(R.string.device_in_good));
                        scanText.setVisibility(View.GONE);
                        doneButton.setVisibility(View.VISIBLE);
                        boostDone = true;
                    }
                }, 2000L);
            }
        }
    }

    // Collects other processes in a way that works on each Android version, then kills them
    protected void collectRunningApps() {
        processNames = new ArrayList<>();
        String myName = getApplicationContext().getPackageName();
        // Before Lollipop the platform list covers running app processes, so every one except this
        // app's own is taken.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List pids = activityManager.getRunningAppProcesses();

            for (Iterator it = pids.iterator(); it.hasNext(); ) {
                RunningAppProcessInfo info = (RunningAppProcessInfo) it.next();
                if (!info.processName.equals(myName)) {
                    processNames.add(info.processName);
                }
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // From Lollipop through M the process list comes from the AndroidProcesses library
            // instead of ActivityManager.
            List running = AndroidProcesses.getRunningAppProcesses();

            for (Iterator it = running.iterator(); it.hasNext(); ) {
                AndroidAppProcess process = (AndroidAppProcess) it.next();
                if (!process.name.equals(myName)) {
                    processNames.add(process.name);
                }
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            String lastProcess = "";
            // On N and N_MR1 names come from running services, at most 1000. Only a name equal to
            // the previous service's is skipped, so services in processes A, A, B, A add A, B, A.
            List services = activityManager.getRunningServices(1000);

            for (Iterator it = services.iterator(); it.hasNext(); ) {
                ActivityManager.RunningServiceInfo service = (ActivityManager.RunningServiceInfo) it.next();
                ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo(
                    service.process, service.pid, null);
                processInfo.uid = service.uid;
                processInfo.importance = service.foreground
                                   ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                   : RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
                if (!lastProcess.equals(service.process)) {
                    lastProcess = service.process;
                    processNames.add(processInfo.processName);
                }
            }
        } else {
            // On later versions every installed non-system package other than this one is taken,
            // whether running or not.
            List installed = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (Iterator it = installed.iterator(); it.hasNext(); ) {
                ApplicationInfo ai = (ApplicationInfo) it.next();
                // The own-package check here ignores case, unlike the exact equals in the branches
                // above.
                if (!ai.packageName.equalsIgnoreCase(myName) && isNonSystemApp(ai.packageName)) {
                    processNames.add(ai.packageName);
                }
            }
        }

        killCollectedApps();
    }

    private void killCollectedApps() {
        // A failing kill is logged and skipped so one bad name doesn't stop the rest.
        for (int i = 0; i < processNames.size(); i++) {
            String app = processNames.get(i);
            if (activityManager != null) {
                try {
                    activityManager.killBackgroundProcesses(app);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads FLAG_SYSTEM from the package's info; a name the package manager can't find counts as
     * non-system and yields true.
     */
    public boolean isNonSystemApp(String packageName) {
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            return true;
        }
    }

    // Picks up to about 60 packages to show while scanning, user apps first
    protected void collectInstalledApps() {
        int maxQuota = 60;
        appNames = new ArrayList<>();
        String myName = getApplicationContext().getPackageName();
        List installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        int added = 0;
        // The bound is checked before each add, so adding stops once added reaches 61; with 70
        // user apps the list holds 61 and the second pass is skipped, as 61 is not below 60.
        for (Iterator it = installedApps.iterator(); it.hasNext() && added <= maxQuota; ) {
            ApplicationInfo ai = (ApplicationInfo) it.next();
            if (!ai.packageName.equalsIgnoreCase(myName) && isNonSystemApp(ai.packageName)) {
                appNames.add(ai.packageName);
                ++added;
            }
        }
        // The second pass starts over and skips this app's own package and the apps added
        // earlier. With 10 user apps it adds 51 more, for a total of 61.
        if (appNames.size() < maxQuota) {
            Iterator it = installedApps.iterator();
            while (it.hasNext() && added <= maxQuota) {
                ApplicationInfo ai = (ApplicationInfo) it.next();
                // Unlike the first pass, system apps are allowed here; the contains check keeps
                // each name once.
                if (!ai.packageName.equalsIgnoreCase(myName) && !appNames.contains(ai.packageName)) {
                    appNames.add(ai.packageName);
                    ++added;
                }
            }
        }
    }

    /**
     * Called from initViews, so the ad request starts before onCreate's cooldown check decides
     * whether a boost runs.
     */
    public void loadAd() {
        adTemplate = findViewById(R.id.my_native_ads_template);
        AdsManager.getInstance(this).loadNativeAd(adTemplate, true);
    }
}
