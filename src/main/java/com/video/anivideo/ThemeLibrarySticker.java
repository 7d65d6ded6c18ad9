/*
 * Builds the library screen in code: a header and a list that starts hidden, backed by a
 * MenuItemAdapter over the items list. GroupStickerLoadTask gets the adapter, the list and the
 * view to fill and show them. Each tap builds a progress dialog and hands StickerDownloadTask the
 * adapter, the list and the tapped position. An interstitial ad is requested at start and shown
 * through showInterstitial.
 */
package com.video.anivideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.video.anivideo.adapter.MenuItemAdapter;
import com.video.anivideo.widget.LibraryItem;

import java.util.ArrayList;

/**
 * Sticker library: lists the server's sticker groups not yet downloaded (GroupStickerLoadTask);
 * tapping one downloads and unpacks it into sticker/<name>/ (StickerDownloadTask). Back returns to
 * the editor, which then shows the group as a category.
 */
public class ThemeLibrarySticker extends Activity {

    FrameLayout rootLayout;
    ListView listView;
    MenuItemAdapter adapter;
    /**
     * The adapter and both tasks share this one list, so their changes are what the list shows.
     */
    ArrayList<LibraryItem> items = new ArrayList<LibraryItem>();
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.WHITE);
        setContentView(rootLayout);
        Display display = getWindowManager().getDefaultDisplay();
        // Only the height is needed; the header and the list are sized from it.
        int height = display.getHeight();

        TextView headerText = new TextView(this);
        // The header takes the top 7%, and the list fills the remaining 93% below it.
        headerText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.07), Gravity.TOP));
        headerText.setGravity(Gravity.CENTER);
        headerText.setBackgroundColor(Color.BLACK);
        headerText.setTextColor(Color.WHITE);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerText.setText("Sticker Library");
        rootLayout.addView(headerText);

        listView = new ListView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.93), Gravity.TOP);
        params.topMargin = (int) (height * 0.07);
        listView.setLayoutParams(params);
        // GroupStickerLoadTask shows the list once it holds a group.
        listView.setVisibility(View.INVISIBLE);
        rootLayout.addView(listView);
        adapter = new MenuItemAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new dialog is made for each tap. It cannot be dismissed, so the user waits
                // until the task closes it.
                ProgressDialog progressDialog = new ProgressDialog(ThemeLibrarySticker.this);
                progressDialog.setMessage("Downloading file. Please wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                // The group's archive is GROUP_STICKER/<name>.zip; it is downloaded under that
                // name into sticker/ and unpacked into sticker/<name>/.
                String archive = items.get(position).style + ".zip";
                new StickerDownloadTask(ThemeLibrarySticker.this, adapter, items, position, progressDialog,
                        StoragePaths.getGroupStickerUrl(archive), archive, archive).execute();
            }
        });

        // The ad is requested up front so that it can be ready by the time a download finishes;
        // showInterstitial skips it if it has not loaded.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppConstants.AD_UNIT_ID_INTERSTITIAL);
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // The list is filled last, after the adapter and the click handler are in place.
        new GroupStickerLoadTask(this, adapter, items, listView, true).execute();
    }

    /**
     * Called by StickerDownloadTask after a group is unpacked; shows the interstitial only when one
     * has loaded.
     */
    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
