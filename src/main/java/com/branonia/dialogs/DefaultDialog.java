/*
 * Inflates a fixed dialog layout and offers setters for its title, optional icon, message, extra
 * content and up to two buttons. The constructor looks up every view once, so each setter can be
 * called before show. Both buttons dismiss the dialog and then report through one
 * ButtonClickListener.
 */
package com.branonia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

public class DefaultDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private LinearLayout contentView;
    private Button leftButton;
    private Button rightButton;

    public enum ButtonMode {
        ONE_BUTTON,
        TWO_BUTTON
    }

    public DefaultDialog(Context context) {
        super(context, R.style.Theme_Dialog);

        initViews();
    }

    /**
     * This must run before any setter. Apart from setTitleText and setButtonMode, the setters use
     * these views without null checks.
     */
    private void initViews() {
        setContentView(R.layout.dialog_default_new_layout);

        titleView = findViewById(R.id.dialog_default_new_title);
        messageView = findViewById(R.id.dialog_default_new_message);
        iconView = findViewById(R.id.dialog_default_new_img);
        contentView = findViewById(R.id.dialog_default_new_content_view);
        leftButton = findViewById(R.id.dialog_default_new_bt_left);
        rightButton = findViewById(R.id.dialog_default_new_bt_right);
    }

    public void setTitleText(int stringId) {
        if (titleView != null) {
            titleView.setText(stringId);
        }
    }

    /**
     * The dialog has no window title, so the title goes to its own title view.
     */
    @Override
    public void setTitle(int titleId) {
        setTitleText(titleId);
    }

    public void setIcon(int drawableId) {
        // The icon is made visible only here, so a dialog that never calls setIcon keeps whatever
        // visibility the layout gives it.
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(drawableId);
    }

    public void setMessage(String message) {
        // A null message hides the view. A later non-null message sets the text but does not make
        // the view visible again.
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
    }

    public void addContent(View view) {
        // Each call appends to the container without clearing earlier views, so repeated calls
        // stack content.
        contentView.setVisibility(View.VISIBLE);
        contentView.addView(view);
    }

    public void setButtonListener(final ButtonClickListener listener) {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setButtonListener needs a
                // non-null listener.
                dismiss();
                listener.onLeftClick();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onRightClick();
            }
        });
    }

    public void setRightButtonText(int stringId) {
        rightButton.setText(stringId);
    }

    public void setLeftButtonText(int stringId) {
        leftButton.setText(stringId);
    }

    public void setButtonMode(DefaultDialog.ButtonMode mode) {
        // TWO_BUTTON changes nothing, so it cannot bring back a left button hidden by an earlier
        // ONE_BUTTON call.
        if (mode == ButtonMode.ONE_BUTTON) {
            if (leftButton != null) {
                leftButton.setVisibility(View.GONE);
            }
        }
    }
}
