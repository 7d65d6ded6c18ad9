/*
 * Apply handler of the duration dialog: it closes that dialog and asks "Reset all setting?" with
 * Yes and No. Both buttons go to one ResetDialogListener, which reads the activity, items and
 * durations kept here.
 */
package com.video.anivideo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;

class ResetSettingsListener implements View.OnClickListener {
    final EditVideoActivity activity;
    final Dialog dialog;
    /**
     * Raw list of DurationItem; ResetDialogListener casts each element.
     */
    final ArrayList items;
    final float[] durations;

    ResetSettingsListener(EditVideoActivity activity, Dialog dialog, ArrayList items, float[] durations) {
        this.activity = activity;
        this.dialog = dialog;
        this.items = items;
        this.durations = durations;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        final ResetDialogListener listener = new ResetDialogListener(this);
        new AlertDialog.Builder(activity)
                .setMessage("Reset all setting?")
                .setPositiveButton("Yes", listener)
                .setNegativeButton("No", listener)
                .show();
    }
}
