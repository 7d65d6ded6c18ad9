package com.video.anivideo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.video.anivideo.adapter.PhotoGridAdapter;
import com.video.anivideo.adapter.ThemeItem;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MyPhotoActivity extends Activity {
	FrameLayout rootLayout;
	GridView photoGrid;
	public static PhotoGridAdapter photoAdapter;
	ArrayList<ThemeItem> photos = new ArrayList<ThemeItem>();

	/**
	 * Converts dp to pixel.
	 * 
	 * @param dp value in dp
	 * @return value in pixels
	 */
	public int dpToPx(float dp) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10 dp
		// at density 1.5 gives 15.5, which becomes 15.
		return (int) (dp * dm.density + 0.5f);
	}

	/**
	 * Finds all photos and displays them.
	 */
	public void loadPhotos() {
		String dirPath = StoragePaths.getPhotoCollageDir();

		// create photo directory in case it does not exist.
		File collageDirectory = new File(dirPath);
		// The return value is ignored. mkdir returns false when the directory already exists, and
		// listing then goes ahead anyway.
		collageDirectory.mkdir();
		
		// This is null when the path is not a directory or cannot be read, so the null check below
		// is required.
		File[] children = collageDirectory.listFiles();
		// make sure there are items
		if (children != null) {
			if (children.length > 0) {
				// add all photos
				for (int i = 0; i < children.length; i++) {
					String name = children[i].getName();
					// make sure item is a .png or .jpg file
					if (name.contains(".png") || name.contains(".jpg")) {
						// Inserting at index 0 reverses the listing order, so the last file
						// returned by listFiles appears first in the grid.
						photos.add(0, new ThemeItem(children[i].getPath(), children[i].getPath(), 0, 0, 0, 0));

						// photoAdapter must already be assigned, so loadPhotos is only safe after
						// the adapter is created in onCreate.
						photoAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	int screenWidth;
	int screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.list_frame_layout);

		rootLayout = this.findViewById(R.id.layoutRoot);
		rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		FrameLayout header = FileUtils.createLayout(this, 0, 0, screenWidth, (int)(screenHeight * 0.07));
		header.setBackgroundColor(Color.parseColor("#e4e4e4"));
		TextView tv = FileUtils.createTextView(this, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		tv.setTextColor(Color.parseColor("#3b393a"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setText("MY PHOTO");
		header.addView(tv);
		rootLayout.addView(header);

		// Each cell is half the screen width square, to match the two columns set below.
		photoAdapter = new PhotoGridAdapter(this, photos, screenWidth/2, screenWidth/2);
		// allocate space for grid and place it in frame
		photoGrid = new GridView(this);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int)(screenHeight - 0.07*screenHeight));
		layoutParams.gravity = Gravity.TOP;
		layoutParams.topMargin = (int)(screenHeight * 0.07);
		photoGrid.setLayoutParams(layoutParams);
		
		photoGrid.setNumColumns(2);

		rootLayout.addView(photoGrid);

		photoGrid.setAdapter(photoAdapter);

		// This runs after setAdapter so each notifyDataSetChanged refreshes the attached grid.
		loadPhotos();

		// BANNER AD
		// Create the adView.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AppConstants.AD_UNIT_ID_BANNER);

		// Place the adView at the bottom of the root layout.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		adView.setLayoutParams(lp);
		rootLayout.addView(adView);

		// Initiate a generic request.
		AdRequest.Builder bd = new AdRequest.Builder();
		bd.addTestDevice("738FB61EDF7E66EC00D56A83253173DD");
		AdRequest adRequest = bd.build();

		// Load the adView with the ad request.
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.i("Ads", "onAdLoaded");
				// shrink the grid so it does not overlap the banner
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						(int)(screenHeight - 0.07*screenHeight -dpToPx(AdSize.BANNER.getHeight())));
				layoutParams.gravity = Gravity.TOP;
				// The same 7% top margin as before the ad loads, so the grid ends above the banner.
				layoutParams.topMargin = (int)(screenHeight * 0.07);
				photoGrid.setLayoutParams(layoutParams);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.i("Ads", "onAdFailedToLoad");
			}

			@Override
			public void onAdOpened() {
				Log.i("Ads", "onAdOpened");
			}

			@Override
			public void onAdClosed() {
				Log.i("Ads", "onAdClosed");
			}

			@Override
			public void onAdLeftApplication() {
				Log.i("Ads", "onAdLeftApplication");
			}
		});
	}

	/** The view to show the ad. */
	AdView adView;

	@Override
	protected void onPause() {
		// adView is null if onCreate did not get as far as creating it.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onDestroy() {
		// The static adapter holds this screen; it is let go once the screen is gone.
		photoAdapter = null;
		super.onDestroy();
	}

}
