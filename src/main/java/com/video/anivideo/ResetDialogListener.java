/*
 * Handles both buttons of the "Reset all setting?" confirmation that appears after Apply in the
 * duration dialog. Yes looks up the chosen item in the owner's list. If its duration differs from
 * EditVideoActivity.frameDuration, the listener stores it, makes the VideoView square and
 * re-encodes through changeFrameDuration. The same value resumes playback, as No does.
 */
package com.video.anivideo;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.video.anivideo.widget.DurationItem;

class ResetDialogListener implements DialogInterface.OnClickListener {
    final ResetSettingsListener owner;

    ResetDialogListener(ResetSettingsListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                int position = -1;
                // The last selected index wins; the duration dialog keeps exactly one item
                // selected, so this finds it.
                for (int index = 0; index < owner.items.size(); index++) {
                    if (((DurationItem) owner.items.get(index)).selected) {
                        position = index;
                    }
                }
                if (position == -1) {
                    return;
                }

                // Exact float comparison: picking the current value skips the re-encode.
                if (EditVideoActivity.frameDuration != owner.durations[position]) {
                    EditVideoActivity.frameDuration = owner.durations[position];
                    // A square as wide as the screen on each side, for the 480x480 video that
                    // changeFrameDuration produces.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(EditVideoActivity.screenWidth, EditVideoActivity.screenWidth);
                    owner.activity.videoView.setLayoutParams(params);
                    // changeFrameDuration stores the same value again and starts the new video
                    // when its ffmpeg chain ends.
                    owner.activity.changeFrameDuration(EditVideoActivity.frameDuration);
                    return;
                } else if (owner.activity.videoView == null) {
                    return;
                }
                owner.activity.videoView.start();
                return;
            // The No button only resumes the video that was paused
            // when the dialog opened.
            case DialogInterface.BUTTON_NEGATIVE:
                if (owner.activity.videoView == null) {
                    return;
                }
                owner.activity.videoView.start();
                return;
            default:
        }
    }
}
