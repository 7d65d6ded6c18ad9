/*
 * Builds a themes screen in code: a header with a back button, a two-column grid and a full-screen
 * spinner layer over it. The grid's adapter is stored in the static themeAdapter and works over
 * the themes list. That list, the grid and the spinner layer are given to
 * ThemeCreativeSongLoadTask, which fills the list.
 */
package com.video.anivideo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.video.anivideo.adapter.ItemAdapter;
import com.video.anivideo.adapter.ThemeItem;
import com.video.anivideo.widget.FileUtils;

import java.util.ArrayList;

/**
 * Grid of the server's animated themes, opened by EditVideoActivity for request 3.
 * ThemeCreativeSongLoadTask fills the list with the themes not yet in ani_theme; a tap on a theme
 * (ItemAdapter) downloads and unpacks it there. The result is always RESULT_OK, so the editor
 * rebuilds its theme row when this screen closes.
 */
public class ThemeActivity extends Activity {
    /**
     * Static because ThemeCreativeSongLoadTask and ListItemDownloadTask notify it.
     */
    public static BaseAdapter themeAdapter;
    /**
     * The adapter and the load task share this one list, so items the task adds are the ones the
     * grid shows.
     */
    ArrayList<ThemeItem> themes = new ArrayList<ThemeItem>();
    GridView gridView;
    FrameLayout rootLayout;
    FrameLayout progressLayout;
    int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        setContentView(rootLayout);
        // The result is set before anything can close the screen, so both the back button and
        // system back return RESULT_OK.
        setResult(RESULT_OK);

        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        // The header is 7% of the screen height, placed at the top-left corner.
        FrameLayout frameHeader = FileUtils.createRootFrame(this, 0, 0, width, (int) (height * 0.07));
        frameHeader.setBackgroundColor(Color.parseColor("#f9265e"));
        rootLayout.addView(frameHeader);

        ImageView backButton = new ImageView(this);
        backButton.setBackgroundResource(R.drawable.icon_back);
        // The back button is a square 4.5% of the screen height, inset by a fiftieth of the width.
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams((int) (height * 0.045), (int) (height * 0.045));
        backParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        backParams.leftMargin = width / 50;
        backButton.setLayoutParams(backParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        frameHeader.addView(backButton);

        TextView headerText = new TextView(this);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        headerText.setLayoutParams(textParams);
        headerText.setTextColor(Color.WHITE);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerText.setText("Themes");
        frameHeader.addView(headerText);

        gridView = new GridView(this);
        // The grid fills the remaining 93% of the height below the header.
        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (height - height * 0.07));
        gridParams.gravity = Gravity.TOP;
        gridParams.topMargin = (int) (height * 0.07);
        gridView.setLayoutParams(gridParams);
        gridView.setNumColumns(2);
        rootLayout.addView(gridView);
        // Cells are square at half the screen width, so 540x540 on a 1080 px screen. Each onCreate
        // replaces the static adapter with this screen's adapter.
        themeAdapter = new ItemAdapter(this, themes, width / 2, width / 2);
        gridView.setAdapter(themeAdapter);

        // Added after the grid, this layer covers the grid with a centered spinner; the load task
        // is given it.
        progressLayout = new FrameLayout(this);
        progressLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressLayout.addView(progressBar);
        rootLayout.addView(progressLayout);

        new ThemeCreativeSongLoadTask(this, themes, gridView, progressLayout, true).execute();
    }
}
