/*
 * Builds a video viewer in code, stacking a title bar, a square video area and a bottom bar from
 * the top, each placed by a margin computed from the screen size. The path from the extra goes to
 * a VideoView. Playback starts once the media player is prepared, pauses in onPause and stops in
 * onDestroy. The share button sends the file through the system chooser. The home button opens
 * MenuActivity in a fresh task.
 */
package com.video.anivideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

/**
 * Shows a finished video from the "KEY_LINK_VIDEO" extra (a file path), plays it in a loop and
 * lets the user share it, go to the menu or go back. Opened by EditVideoActivity after an export
 * and by MyVideoActivity. The views are built in code, sized from the screen like
 * collagephoto.SaveActivity.
 */
public class SaveActivity extends Activity {

    /**
     * Static and set again in each onCreate; every position below is derived from them.
     */
    public static int screenWidth;
    public static int screenHeight;

    FrameLayout rootLayout;
    FrameLayout bottomBar;
    ImageView shareButton;
    VideoView videoView;
    String videoLink;

    public void addTitleBar() {
        FrameLayout titleBar = new FrameLayout(this);
        // The title bar is 8% of the screen height; the video's top margin below uses the same
        // fraction.
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.08));
        barParams.gravity = Gravity.TOP | Gravity.LEFT;
        titleBar.setLayoutParams(barParams);
        titleBar.setBackgroundColor(Color.parseColor("#e9f5f7"));
        rootLayout.addView(titleBar);

        ImageView backButton = new ImageView(this);
        backButton.setBackgroundResource(R.drawable.back_change);
        // The back button is a square 6.5% of the screen height, inset from the left by a fortieth
        // of the width.
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams((int) (screenHeight * 0.065), (int) (screenHeight * 0.065));
        backParams.gravity = Gravity.CENTER_VERTICAL;
        backParams.leftMargin = screenWidth / 40;
        backButton.setLayoutParams(backParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.addView(backButton);

        TextView title = new TextView(this);
        title.setText("Video Viewer");
        // The API 23 (M) setTextAppearance takes only the style, while older versions need the
        // Context form.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            title.setTextAppearance(this, android.R.style.TextAppearance_Large);
        } else {
            title.setTextAppearance(android.R.style.TextAppearance_Large);
        }
        title.setTextColor(Color.parseColor("#4d4d4d"));
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        title.setLayoutParams(titleParams);
        titleBar.addView(title);
    }

    /**
     * A square video area of the screen width under the title bar. The video loops.
     */
    public void setupVideo() {
        videoView = new VideoView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.topMargin = (int) (screenHeight * 0.08);
        videoView.setLayoutParams(params);
        rootLayout.addView(videoView);
        // The listener is set before setVideoPath, so it is already in place when preparation
        // completes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set on the MediaPlayer itself, so the video restarts on its own when
                // it ends.
                mp.setLooping(true);
                videoView.start();
            }
        });
        videoView.setVideoPath(videoLink);
    }

    /**
     * Bar under the video with share on the right and home on the left, mirroring the offsets of
     * the photo save screen.
     */
    public void addBottomBar() {
        bottomBar = new FrameLayout(this);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.12));
        barParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The bar starts right under the square video. On a 1080x1920 screen it starts at 153 +
        // 1080 = 1233 and is 230 px tall.
        barParams.topMargin = (int) (screenHeight * 0.08 + screenWidth);
        bottomBar.setLayoutParams(barParams);
        bottomBar.setBackgroundColor(Color.parseColor("#e9f3f4"));
        rootLayout.addView(bottomBar);

        shareButton = new ImageView(this);
        FrameLayout.LayoutParams shareParams = new FrameLayout.LayoutParams((int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
        shareParams.gravity = Gravity.CENTER;
        // With CENTER gravity, a left margin moves the button right of the center by that amount.
        // That is 216 px on a 1080 px screen; home uses the negative value to sit the same
        // distance to the left.
        shareParams.leftMargin = (int) (screenWidth * 0.2);
        shareButton.setLayoutParams(shareParams);
        shareButton.setImageResource(R.drawable.icon_share_change);
        bottomBar.addView(shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent share = new Intent(Intent.ACTION_SEND);
                // The file is offered as a video stream of any video type.
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoLink)));
                // The chooser lets the user pick the app to share with each time.
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });

        ImageView homeButton = new ImageView(this);
        FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams((int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
        homeParams.gravity = Gravity.CENTER;
        homeParams.leftMargin = -(int) (screenWidth * 0.2);
        homeButton.setLayoutParams(homeParams);
        homeButton.setImageResource(R.drawable.icon_home);
        bottomBar.addView(homeButton);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SaveActivity.this, MenuActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, so back
                // from the menu does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        setContentView(rootLayout);

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // The extra holds a plain file path; both setVideoPath and the share Uri use it.
        videoLink = getIntent().getStringExtra("KEY_LINK_VIDEO");

        addTitleBar();
        setupVideo();
        addBottomBar();
    }

    @Override
    protected void onPause() {
        // Pausing here stops playback while the screen is not in front.
        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // stopPlayback stops playback and releases the player once the screen is gone.
            videoView.stopPlayback();
        }
    }
}
