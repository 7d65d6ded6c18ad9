/*
 * Supplies a dialog button handler that runs no code of its own when clicked.
 */
package com.video.anivideo;

import android.content.DialogInterface;

/**
 * Dialog-click listener that does nothing.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
