/*
 * Plays the audio file named by the "audio" extra in a loop, lets the user choose a start and end
 * second on a range bar, and returns the path and both seconds as the activity result. onCreate
 * clears the music background folder, builds the views and prepares the MediaPlayer synchronously,
 * then starts a Handler loop that copies the playback position into a seek bar. Dragging the seek
 * bar or moving the range pins seeks the player, and the pins also update startSec and endSec. The
 * player is paused and restarted with the activity, and is released with the pending updates on
 * destroy.
 */
package com.video.anivideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.io.IOException;

public class CutMusicActivity extends Activity {
    /**
     * Path from the launching intent; it is also returned unchanged as "trim_link".
     */
    String audioPath;
    /**
     * Trim end in whole seconds: duration / 1000 after loading, then the right pin index.
     */
    int endSec = 0;
    MediaPlayer mediaPlayer;
    /**
     * Shared by the progress loop, startProgressUpdates and onDestroy; all of them run on the main
     * thread.
     */
    private Handler handler = new Handler();
    SeekBar seekBar;
    FrameLayout rootLayout;
    /**
     * Trim start in whole seconds; onResume also seeks here, at startSec * 1000 ms.
     */
    int startSec = 0;
    /**
     * Self-reposting loop: while a player exists it copies the position and duration in
     * milliseconds into the seek bar and schedules itself again 1 ms later, so the bar's range is
     * the track length in ms.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (CutMusicActivity.this.handler == null) {
                return;
            }
            if (CutMusicActivity.this.mediaPlayer != null) {
                CutMusicActivity.this.seekBar.setProgress(CutMusicActivity.this.mediaPlayer.getCurrentPosition());
                CutMusicActivity.this.seekBar.setMax(CutMusicActivity.this.mediaPlayer.getDuration());
                CutMusicActivity.this.handler.postDelayed(this, 1);
            } else if (CutMusicActivity.this.handler != null) {
                // With no player left the loop stops by dropping every pending callback instead of
                // reposting.
                CutMusicActivity.this.handler.removeCallbacksAndMessages(null);
            }
        }
    };

    private void startProgressUpdates() {
        // A second start (onCreate, then a late onPrepared) keeps a single chain of updates.
        this.handler.removeCallbacks(this.progressUpdater);
        // The first update runs 10 ms later; after that the runnable reposts itself.
        this.handler.postDelayed(this.progressUpdater, 10);
    }

    /**
     * Builds the header bar with a back button, the title and the TRIM button. Every size is a
     * fraction of MenuActivity.screenWidth and screenHeight: on a 1080 x 1920 screen the margin is
     * 1080 / 40 = 27 px, the bar 0.08 * 1920 = 153 px high and the back button 0.065 * 1920 = 124
     * px square.
     */
    public void addTrimControls() {
        int internalMargin = (MenuActivity.screenWidth / 40);
        int controlHeight = (int) (((double) MenuActivity.screenHeight) * 0.08d);
        FrameLayout layoutHeader = FileUtils.createHeaderLayout(this, 0, 0, MenuActivity.screenWidth, controlHeight);
        layoutHeader.setBackgroundColor(Color.parseColor("#e9f5f7"));
        this.rootLayout.addView(layoutHeader);
        ImageView ivBack = new ImageView(this);
        ivBack.setBackgroundResource(R.drawable.back_change);
        int buttonSize = (int) (MenuActivity.screenHeight * 0.065d);
        FrameLayout.LayoutParams layoutParamsBack = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        layoutParamsBack.gravity = Gravity.CENTER_VERTICAL;
        layoutParamsBack.leftMargin = internalMargin;
        ivBack.setLayoutParams(layoutParamsBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CutMusicActivity.this.onBackPressed();
            }
        });
        layoutHeader.addView(ivBack);
        TextView tvMusic = new TextView(this);
        tvMusic.setText("Trim Music");
        // The one-argument setTextAppearance exists only from API 23, so older devices use the
        // form that takes a Context.
        if (Build.VERSION.SDK_INT < 23) {
            tvMusic.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        } else {
            tvMusic.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        tvMusic.setTextColor(Color.parseColor("#4d4d4d"));
        FrameLayout.LayoutParams layoutParamsTvMusic = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The text is pushed right by 20% of the screen width.
        layoutParamsTvMusic.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layoutParamsTvMusic.leftMargin = (int) (MenuActivity.screenWidth * 0.2d);
        tvMusic.setLayoutParams(layoutParamsTvMusic);
        layoutHeader.addView(tvMusic);
        // The TRIM button is 16% of the screen height wide, e.g. 0.16 * 1920 = 307 px, and as tall
        // as the header.
        FrameLayout layoutTrim = FileUtils.createButtonLayout(this, 0, 0, (int) (0.16d * MenuActivity.screenHeight), controlHeight);
        layoutTrim.setBackgroundColor(Color.parseColor("#069bad"));
        layoutHeader.addView(layoutTrim);
        TextView tvTrim = new TextView(this);
        tvTrim.setText("TRIM");
        if (Build.VERSION.SDK_INT < 23) {
            tvTrim.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        } else {
            tvTrim.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        tvTrim.setTextColor(Color.parseColor("#ffffff"));
        FrameLayout.LayoutParams layoutParamsTvTrim = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTvTrim.gravity = Gravity.CENTER;
        tvTrim.setLayoutParams(layoutParamsTvTrim);
        layoutTrim.addView(tvTrim);
        layoutTrim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The caller reads "trim_link", "start_sec" and "end_sec" from this result.
                Intent intent = new Intent();
                intent.putExtra("trim_link", CutMusicActivity.this.audioPath);
                intent.putExtra("start_sec", CutMusicActivity.this.startSec);
                intent.putExtra("end_sec", CutMusicActivity.this.endSec);
                // RESULT_OK with the extras is returned only through this button; back press
                // closes without setting a result here.
                CutMusicActivity.this.setResult(RESULT_OK, intent);
                CutMusicActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cut_audio);
        // The background music folder is emptied first; createAppFolders runs right after so that
        // the app folders exist again.
        FileUtils.deleteDirectory(new File(StoragePaths.getMusicBackgroundDir()));
        StoragePaths.createAppFolders();
        this.audioPath = getIntent().getStringExtra("audio");
        if (this.audioPath == null) {
            Toast.makeText(this, "Music do not support fomart", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        this.rootLayout = findViewById(R.id.layoutRoot);
        // A decorative circle 70% of the screen width on each side, e.g. 756 px on a 1080 px
        // screen.
        ImageView circle = FileUtils.createImageView(this, 0, 0, (int) (MenuActivity.screenWidth * 0.7d), (int) (MenuActivity.screenWidth * 0.7d));
        circle.setBackgroundResource(R.drawable.cirle_music);
        this.rootLayout.addView(circle);
        addTrimControls();
        RangeBar rangeBar = (RangeBar) findViewById(R.id.rangebar);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MenuActivity.screenWidth, (int) (((double) MenuActivity.screenHeight) * 0.2d));
        // The range bar sits 10% of the screen height above the bottom, over the seek bar strip.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = (int) (((double) MenuActivity.screenHeight) * 0.1d);
        rangeBar.setLayoutParams(layoutParams);
        try {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setDataSource(this.audioPath);
            // prepare() is synchronous: it either returns a ready player or throws, and an
            // IOException leads to the catch below.
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
            // Looping keeps playing past the end, so the preview repeats until the user trims or
            // leaves.
            this.mediaPlayer.setLooping(true);
            rangeBar.setTickStart(0.0f);
            // Ticks run from 0 to the duration in whole seconds, truncated: a 95400 ms track gives
            // an end tick of 95.
            rangeBar.setTickEnd((float) (this.mediaPlayer.getDuration() / 1000));
            this.startSec = 0;
            this.endSec = this.mediaPlayer.getDuration() / 1000;
            // prepare() has returned, so the updates start here rather than wait for onPrepared.
            startProgressUpdates();
        } catch (IOException e) {
            // The file cannot be read or decoded: close as without a path; onDestroy releases.
            Toast.makeText(this, "Music do not support fomart", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                CutMusicActivity.this.startProgressUpdates();
            }
        });
        // The pin indices are used as whole seconds: a left index of 12 seeks to 12000 ms and
        // becomes startSec 12, and the right index becomes endSec.
        rangeBar.setOnRangeBarChangeListener(new RangeBar.d_2() {
            public void a(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                CutMusicActivity.this.mediaPlayer.seekTo(leftPinIndex * 1000);
                CutMusicActivity.this.startSec = leftPinIndex;
                CutMusicActivity.this.endSec = rightPinIndex;
            }
        });
        // A strip 10% of the screen height at the bottom holds the audio background and the seek
        // bar, below the range bar.
        FrameLayout layoutSeekbar = new FrameLayout(this);
        layoutSeekbar.setBackgroundColor(Color.parseColor("#e5c6b8"));
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(MenuActivity.screenWidth, (int) (((double) MenuActivity.screenHeight) * 0.1d));
        layoutParams2.gravity = Gravity.BOTTOM;
        layoutSeekbar.setLayoutParams(layoutParams2);
        this.rootLayout.addView(layoutSeekbar);
        FrameLayout layoutAudio = FileUtils.createFrameLayout(this, 0, 0, MenuActivity.screenWidth, (int) (((double) MenuActivity.screenHeight) * 0.1d));
        layoutAudio.setBackgroundResource(R.drawable.vuza_music);
        layoutSeekbar.addView(layoutAudio);
        // The seek bar's range is set by the progress loop to the player duration in ms, so its
        // progress values are milliseconds.
        this.seekBar = new SeekBar(this);
        FrameLayout.LayoutParams layoutParamsSeekbar = new FrameLayout.LayoutParams(MenuActivity.screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsSeekbar.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        this.seekBar.setLayoutParams(layoutParamsSeekbar);
        this.seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
        this.seekBar.setThumb(getResources().getDrawable(R.drawable.thumb_drawable));
        layoutSeekbar.addView(this.seekBar);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the loop's own setProgress calls arrive with
                // fromUser false, so they do not seek back into the player.
                if (CutMusicActivity.this.mediaPlayer != null && fromUser) {
                    CutMusicActivity.this.mediaPlayer.seekTo(progress);
                    CutMusicActivity.this.mediaPlayer.seekTo(progress);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.mediaPlayer != null) {
            // Release frees the player's resources; the field keeps the released object, so no
            // player call may follow.
            this.mediaPlayer.release();
        }
        if (this.handler != null) {
            // Dropping the callbacks stops the progress loop, which would otherwise keep calling
            // the released player.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.mediaPlayer != null) {
            // Pausing keeps the position until onResume restarts playback.
            this.mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.mediaPlayer != null) {
            // After a pause, playback starts again and jumps to the trim start instead of the
            // paused position; on the first resume after onCreate this seeks to startSec 0.
            this.mediaPlayer.start();
            this.mediaPlayer.seekTo(this.startSec * 1000);
        }
    }
}
