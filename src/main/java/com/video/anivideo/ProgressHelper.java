/*
 * Keeps a spinner ProgressDialog in a shared static field: showProgress closes any dialog still
 * showing and opens a new one, and dismissProgress closes it and clears the field.
 */
package com.video.anivideo;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressHelper {

    public static ProgressDialog dialog;

    public static ProgressDialog showProgress(Context context, String message, boolean cancelable) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        finally {
            // Clearing the field in finally means the check below always builds a new dialog, even
            // when dismiss threw.
            dialog = null;
        }

        if (dialog == null) {
            dialog = new ProgressDialog(context, R.style.MyTheme);
        }
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        if (!dialog.isShowing()) {
            dialog.show();
        }

        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static void dismissProgress() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        finally {
            dialog = null;
        }
    }

}
