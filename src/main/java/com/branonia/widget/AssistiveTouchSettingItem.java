/*
 * A compound settings row that inflates a layout with an icon, title, switch, value text and next
 * arrow into itself, then reads its XML attributes once to fill the title and icon and to show the
 * optional switch, value and arrow. The value flag read at construction also gates later
 * setContentText calls, so a row declared without a value never shows one. Callers reach the
 * switch through getSwitchBtn or set its checked state through setSwitchEnable.
 */
package com.branonia.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

public class AssistiveTouchSettingItem extends RelativeLayout {
    private TextView titleView;
    private TextView contentView;
    private ImageView iconView;
    private ImageView nextView;
    private Drawable iconDrawable;
    private int iconTint;
    private SwitchButton switchButton;

    private String titleText;
    private String contentText;

    private boolean switchVisible;
    private boolean contentVisible;
    private boolean nextVisible;

    public AssistiveTouchSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.item_setting, this, true);
        iconView = findViewById(R.id.control_setting_item_icon);
        titleView = findViewById(R.id.control_setting_item_title);
        switchButton = findViewById(R.id.control_setting_item_switch_btn);
        contentView = findViewById(R.id.control_setting_item_content);
        nextView = findViewById(R.id.control_setting_item_btn_next);

        // With null attrs nothing is read: every visibility flag stays false, the title is set to
        // null and no icon is applied.
        TypedArray typedArray = null;
        if (attrs != null) {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.AssistiveTouchSettingItem);
        }

        if (typedArray != null) {
            titleText = typedArray.getString(R.styleable.AssistiveTouchSettingItem_itemTitle);
            switchVisible = typedArray.getBoolean(R.styleable.AssistiveTouchSettingItem_itemHasSwitch, false);
            contentVisible = typedArray.getBoolean(R.styleable.AssistiveTouchSettingItem_itemHasValue, false);
            nextVisible = typedArray.getBoolean(R.styleable.AssistiveTouchSettingItem_itemHasNext, false);
            // The value string is read only when itemHasValue is true, so an itemValue on a row
            // without that flag is ignored.
            if (contentVisible) {
                contentText = typedArray.getString(R.styleable.AssistiveTouchSettingItem_itemValue);
            }
            iconDrawable = typedArray.getDrawable(R.styleable.AssistiveTouchSettingItem_itemIcon);
            // The transparent color is both the default here and the value compared against below,
            // so it means no tint. A tint given as exactly that color is therefore never applied.
            iconTint = typedArray.getColor(R.styleable.AssistiveTouchSettingItem_itemColor, getResources().getColor(R.color.transparent));
            typedArray.recycle();
        }
        titleView.setText(titleText);
        // These views are only ever made visible here, never hidden, so their hidden starting
        // state must come from the inflated layout.
        if (switchVisible) {
            switchButton.setVisibility(VISIBLE);
        }
        if (contentVisible) {
            contentView.setVisibility(VISIBLE);
            contentView.setText(contentText);
        }

        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
            if (iconTint != getResources().getColor(R.color.transparent)) {
                ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(iconTint));
            }
        }

        if (nextVisible) {
            nextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Does nothing unless the row was declared with itemHasValue. In that case it shows the value
     * view and replaces its text.
     */
    public void setContentText(String content) {
        if (contentVisible) {
            contentView.setVisibility(VISIBLE);
            contentView.setText(content);
        }
    }

    public SwitchButton getSwitchBtn(){
        return switchButton;
    }

    /**
     * Any exception thrown by setChecked is caught and dropped, so this call never throws to the
     * caller and the switch keeps its old state.
     */
    public void setSwitchEnable(boolean isEnable){
        try{
            switchButton.setChecked(isEnable);
        }catch (Exception e){}
    }

}
