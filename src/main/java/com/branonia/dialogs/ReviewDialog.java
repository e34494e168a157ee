/*
 * Asks the user for a star rating and acts on the answer. Four stars or more opens the app's store
 * page, and a lower rating opens an email chooser for feedback. Each path dismisses the dialog and
 * sets its own preference flag. Until the user has changed the rating at least once, the review
 * button only shakes the rating bar. The quit button dismisses and, when quitMode is MODE_BACK,
 * also finishes the activity, which needs the context to be an Activity.
 */
package com.branonia.dialogs;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;

public class ReviewDialog extends Dialog {
    private Button reviewButton;
    private TextView quitButton;
    private SimpleRatingBar ratingBar;
    /**
     * The caller sets this. If it is left null or set to MODE_NAVIGATION_MENU, quitting only
     * dismisses.
     */
    public QuitMode quitMode;
    /**
     * Becomes true on the first rating change and is never reset.
     */
    private boolean rated;
    private Context context;
    private AppPreferences preferences;

    public enum QuitMode {
        MODE_BACK, MODE_NAVIGATION_MENU
    }

    public ReviewDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        setContentView(R.layout.dialog_review);

        setupViews();
    }

    private void setupViews() {
        preferences = AppUtils.getPreferences(context);
        ratingBar = findViewById(R.id.dialog_review_img_rate);
        // The callback reads reviewButton, which is assigned just below. It runs only on later
        // rating changes.
        ratingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                rated = true;
                // The threshold of 4 matches the review button's branch, so the label always
                // matches the action. For example, 3.5 stars shows the feedback label and 4 shows
                // the OK label.
                if (rating >= 4) {
                    reviewButton.setText(R.string.rta_dialog_ok);
                } else {
                    reviewButton.setText(R.string.rta_dialog_feedback_title);
                }
            }
        });

        reviewButton = findViewById(R.id.dialog_review_bt_review);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rated) {
                    shakeRatingBar();
                } else {
                    if (ratingBar.getRating() >= 4) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse("market://details?id=cleanerstudio.easytouch.assistivetouch.virtualhomebutton"));
                        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an
                        // Activity.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Any failure to open the store is only logged. The dialog still dismisses
                        // and the flag is still set.
                        try {
                            context.startActivity(myIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismiss();
                        PreferenceHelper.putBoolean(preferences, "is_user_rate_app_five_star", true);
                    } else {
                        // ACTION_SENDTO with a mailto URI lists only apps that handle email.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto","support@mail.example", null));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.rta_dialog_feedback_title));
                        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            Intent chooser = Intent.createChooser(emailIntent, context.getResources().getString(R.string.app_name));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context, context.getResources().getString(R.string.setting_no_mail_client_installed), Toast.LENGTH_SHORT).show();
                        }
                        dismiss();
                        PreferenceHelper.putBoolean(preferences, "is_user_rate_app_bad", true);
                    }
                }
            }
        });

        quitButton = findViewById(R.id.dialog_review_bt_quit);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (quitMode == QuitMode.MODE_BACK) {
                    ((Activity)context).finish();
                }
            }
        });
    }

    private void shakeRatingBar() {
        // The values are pixel offsets whose swing shrinks from 25 to 15 to 6 over 1500 ms. They
        // end at 0, so the bar comes back to where it started.
        ObjectAnimator anim = ObjectAnimator.ofFloat(ratingBar, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(1500);
        anim.start();
    }
}
