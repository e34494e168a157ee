/*
 * A labelled drop-down that inflates a layout holding a text label and a Spinner. The constructor
 * fills the spinner from an optional XML text array and sets the label, which also becomes the
 * spinner's prompt. Selections in the inner spinner are passed on, with this view and the
 * position, to one listener set from outside, so callers never touch the inner Spinner directly.
 * The remaining getters and setters delegate straight to it.
 */
package com.branonia.screenrecorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.widget.CustomTextView;

public class NamedSpinner extends LinearLayout {

    private CustomTextView nameView;

    private Spinner spinner;
    private OnSpinnerItemSelectedListener listener;

    public NamedSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NamedSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NamedSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Attaching to this view (true) makes the layout's children direct children of this
        // LinearLayout, so the two lookups below find them; the layout must contain spn_name and
        // spn_spinner.
        LayoutInflater.from(context).inflate(R.layout.name_spinner_layout, this, true);

        nameView = findViewById(R.id.spn_name);
        spinner = findViewById(R.id.spn_spinner);
        // Registered once here; the outer listener can be swapped or cleared later without
        // registering again, because dispatchItemSelected reads the field at call time.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dispatchItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {//do nothing
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.NamedSpinner, defStyleAttr, defStyleRes);

        // Without a spinnerValues attribute the spinner has no adapter until setAdapter is called.
        CharSequence[] entries = a.getTextArray(R.styleable.NamedSpinner_spinnerValues);
        if (entries != null) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context, R.layout.my_custom_simple_spinner_item , entries);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }

        setName(a.getText(R.styleable.NamedSpinner_spinnerName));
        // Recycled only after both attributes have been read; the TypedArray must not be used
        // after this.
        a.recycle();
    }

    private void dispatchItemSelected(int position) {
        // Selections that arrive before a listener is set are dropped, not queued.
        if (listener != null) {
            listener.onItemSelected(this, position);
        }
    }

    public SpinnerAdapter getAdapter() {
        return spinner.getAdapter();
    }

    @SuppressWarnings("unchecked")
    public <T> T getSelectedItem() {
        return (T) spinner.getSelectedItem();
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    public void setName(CharSequence name) {
        // A missing spinnerName attribute arrives here as null, so the label and the prompt are
        // both cleared rather than left unchanged.
        if (name == null) {
            name = "";//NON-NLS
        }
        nameView.setText(name);
        spinner.setPrompt(name);
    }

    public void setOnItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        // The false argument turns off the selection animation.
        spinner.setSelection(position, false);
    }


    public interface OnSpinnerItemSelectedListener {
        void onItemSelected(NamedSpinner parentView, int position);
    }
}
