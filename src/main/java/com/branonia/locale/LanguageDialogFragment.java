/*
 * Shows the language list as a single-choice dialog and passes the tapped row to the listener set
 * by setClickListener. The checked row comes from the stored position preference. A tap stores the
 * tapped entry's display text as the language value, calls the listener and dismisses the dialog,
 * while Cancel only dismisses.
 */
package com.branonia.locale;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import cleanerstudio.easytouch.assistivetouch.virtualhomebutton.R;

import com.branonia.util.AppUtils;
import com.branonia.util.PreferenceHelper;
import com.branonia.util.dpreference.AppPreferences;

public class LanguageDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {

    private DialogInterface.OnClickListener clickListener;
    private AppPreferences preferences;
    private CharSequence[] languageEntries;

    public void setClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
    }

    public class CancelClickListener implements DialogInterface.OnClickListener {
        public CancelClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a listener, a tap neither saves nor dismisses, and the dialog stays open.
        if (clickListener != null) {
            // which is an index into languageEntries, and the position preference is not written
            // here.
            PreferenceHelper.putString(preferences, "LOCAL_VALUE_LANGUAGE", languageEntries[which].toString());
            clickListener.onClick(dialog, which);
            dialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DefaultAlertDialogTheme);
        preferences = AppUtils.getPreferences(activity);
        builder.setTitle(getString(R.string.str_language));
        builder.setNegativeButton(android.R.string.cancel, new CancelClickListener());
        // The default 0 checks the first entry when no position is stored.
        int currentPos = PreferenceHelper.getInt(preferences, "LOCAL_POSITION_LANGUAGE", 0);
        languageEntries = getResources().getStringArray(R.array.language_entries);
        builder.setSingleChoiceItems(languageEntries, currentPos, this);
        return builder.create();
    }
}
