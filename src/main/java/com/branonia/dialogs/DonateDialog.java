/*
 * Builds a full-width, centered dialog with an optional Lottie animation, a message and a single
 * action button. It does this through a builder whose values are read only inside create().
 * create() inflates the layout, applies the values that were set, and caps the content height at
 * 80% of the screen. show() calls create() and then shows the result as cancelable, also by
 * touching outside. The button calls the listener with BUTTON_NEUTRAL and then always dismisses,
 * so setters must be called before create() or show().
 */
package com.branonia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.airbnb.lottie.LottieAnimationView;

public class DonateDialog extends Dialog {
    public DonateDialog(Context context) {
        super(context, R.style.rating_dialog_style);
    }

    /**
     * Keeps the settings until create() runs. Each create() makes a new DonateDialog and stores it
     * in dialog, which the button handler uses.
     */
    public static class Builder {
        private Context context;
        private CharSequence message;
        private CharSequence buttonText;
        private DialogInterface.OnClickListener buttonListener;
        private DonateDialog dialog;
        private Button actionButton;
        private TextView messageView;
        private LottieAnimationView animationView;
        /**
         * The value -999 means no animation was chosen, and create() then leaves the layout's own
         * animation in place.
         */
        private int animationResId = -999;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * dismiss runs whether or not a listener was set.
         */
        private void onActionClicked(View view) {
            if (buttonListener != null) {
                buttonListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
            }
            dialog.dismiss();
        }

        /**
         * Sets the message shown in the dialog.
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

    /*
     * Sets the button text and its click listener.
     */

        public Builder setButton(CharSequence text,
                                 final DialogInterface.OnClickListener listener) {
            this.buttonText = text;
            this.buttonListener = listener;
            return this;
        }

        public DonateDialog create() {
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_donate, null);

            dialog = new DonateDialog(context);

            animationView = layout.findViewById(R.id.dialog_donate_upgrade_image);
            actionButton = layout.findViewById(R.id.dialog_donate_upgrade_button);
            messageView = layout.findViewById(R.id.dialog_donate_upgrade_content);

            // Any value that was not set keeps what the inflated layout defines.
            if (animationResId != -999)
                animationView.setAnimation(animationResId);

            if (message != null)
                messageView.setText(message);

            if (buttonText != null) {
                actionButton.setText(buttonText);
            }

            actionButton.setOnClickListener(view -> onActionClicked(view));

            // The screen's width, and as much height as the content wants.
            layout.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The layout is measured by hand because it is not attached yet. The result is its
            // natural height at the full screen width.
            int innerContentHeight = layout.getMeasuredHeight();

            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            int screenHeight = displayMetrics.heightPixels;

            // On a 2000 px tall screen maxHeight is 1600. Content of 1800 px gets a fixed height
            // of 1600, while content of 1200 px keeps WRAP_CONTENT.
            int maxHeight = (int) (screenHeight * 0.8);
            final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                             ViewGroup.LayoutParams.WRAP_CONTENT);
            if(innerContentHeight >= maxHeight) {
                params.height = maxHeight;
            }

            dialog.setContentView(layout, params);

            Window window = dialog.getWindow();
            if (window != null) {
                // The window is widened to the full width after setContentView, so the dialog
                // theme's default width does not narrow it.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }

            return dialog;
        }

        public DonateDialog show() {
            // Each call builds a fresh dialog and replaces the stored one.
            dialog = create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return dialog;
        }
    }
}
