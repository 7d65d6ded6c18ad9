/*
 * Lists the .mp4 files in the output directory as a two-column grid below a header band 7% of the
 * screen tall, with a banner ad pinned to the bottom. onCreate stores the screen size, builds the
 * header and calls loadVideos, which creates the grid and adapter and then starts VideoScanTask.
 * The task scans on a background thread and hands each match to the UI thread, which inserts it
 * into the list the adapter shares. Tapping a cell opens SaveActivity with that file's path, and a
 * loaded ad shrinks the grid by the banner's height.
 */
package com.video.anivideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.video.anivideo.adapter.VideoFileAdapter;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MyVideoActivity extends Activity {
	FrameLayout rootLayout;
	public VideoFileAdapter videoAdapter;
	/**
	 * The adapter, the scan task and the click listener all use this same list instance, so a
	 * position in the grid is an index into it.
	 */
	public ArrayList<File> videos = new ArrayList<File>();

	FrameLayout headerLayout;

	/**
	 * Set in onCreate before any layout is built; every size and offset here is a fraction of
	 * these values.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Converts dp to pixel.
	 * 
	 * @param dp value in dp
	 * @return value in pixels
	 */
	public int dpToPx(float dp) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Adding 0.5 before truncating rounds to nearest, e.g. 50dp at density 1.5 gives 75.5,
		// which becomes 75 pixels.
		return (int) (dp * dm.density + 0.5f);
	}

	GridView videoGrid;

	public void loadVideos() {
		videoGrid = new GridView(this);
		// Height is 93% of the screen, placed under the header by a matching 7% top margin; e.g.
		// 1920 gives height (int)1785.6 = 1785 and margin (int)134.4 = 134.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (screenHeight - 0.07 * screenHeight));
		layoutParams.gravity = Gravity.TOP;
		layoutParams.topMargin = (int) (screenHeight * 0.07);
		videoGrid.setLayoutParams(layoutParams);
		videoGrid.setNumColumns(2);
		rootLayout.addView(videoGrid);
		String dirPath = StoragePaths.getOutputDir();

		File videoDirectory = new File(dirPath);

		// The adapter holds the videos list itself, so items the scan adds appear once
		// notifyDataSetChanged is called.
		videoAdapter = new VideoFileAdapter(this, this.videos, true);

		videoGrid.setAdapter(videoAdapter);

		videoGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// If starting SaveActivity throws, a short toast is shown instead.
				try {
					Intent intent = new Intent(MyVideoActivity.this, SaveActivity.class);
					intent.putExtra("KEY_LINK_VIDEO", videos.get(position).getPath());
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(MyVideoActivity.this, "Can't open video ", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// find files and add to list
		new VideoScanTask(videoDirectory).execute();
	}

	/**
	 * The directory comes from the constructor; the execute() arguments are ignored.
	 */
	public class VideoScanTask extends AsyncTask<File, File, Void> {
		File directory;

		public VideoScanTask(File directory) {
			super();
			this.directory = directory;
		}

		@Override
		protected Void doInBackground(File... params) {

			// listFiles returns null when the path is missing, is not a directory or cannot be
			// read; nothing is published then and onPostExecute shows the empty-list toast.
			File[] children = directory.listFiles();
			if (children != null) {
				if (children.length > 0) {
					// add all videos
					for (int i = 0; i < children.length; i++) {
						String name = children[i].getName();
						// The match is case-sensitive and may sit anywhere in the name, so
						// "clip.MP4" is skipped while "a.mp4.bak" is kept.
						if (name.contains(".mp4")) {
							// Hands the file to onProgressUpdate on the UI thread, where the list
							// may be changed.
							publishProgress(children[i]);
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the scan, so an empty list here means no name matched.
			if (videos.size() == 0) {
				Toast.makeText(MyVideoActivity.this, "No Video Create", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(File... values) {
			super.onProgressUpdate(values);
			// Inserting at index 0 puts the last file listed first; the order listFiles returns is
			// not defined.
			videos.add(0, values[0]);
			videoAdapter.notifyDataSetChanged();
		}
	}

	public void buildHeader(FrameLayout layout) {
		/**
		 * Buttons that change to back function
		 * 
		 */
		final ImageView backButton = FileUtils.createImageView(this, (int) (screenWidth * 0.03),
				(int) (screenHeight * 0.0), (int) (screenHeight * 0.06), (int) (screenHeight * 0.06));
		// The back button is a square 6% of the screen height wide, set 3% of the width in from
		// the left.
		backButton.setBackgroundResource(R.drawable.back_change);
		layout.addView(backButton);

		final TextView titleView = FileUtils.createTextView(this, (int) (screenWidth * 0.0), (int) (screenHeight * 0.0),
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		titleView.setTextColor(Color.parseColor("#3b393a"));
		titleView.setText("MY VIDEO");
		layout.addView(titleView);

		// Press highlights the button; release restores white and closes the screen. Returning
		// true consumes the press so the release reaches this listener.
		backButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					backButton.setBackgroundColor(Color.parseColor("#e6f131"));
					break;
				case MotionEvent.ACTION_UP:
					backButton.setBackgroundColor(Color.parseColor("#ffffff"));
					finish();
				}
				return true;
			}
		});

		// The title closes the screen on release just like the back button.
		titleView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					titleView.setTextColor(Color.parseColor("#e6f131"));
					break;
				case MotionEvent.ACTION_UP:
					titleView.setTextColor(Color.parseColor("#ffffff"));
					finish();
				}
				return true;
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A window feature must be requested before setContentView, which comes next.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_frame_layout);
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		videos.clear();
		rootLayout = this.findViewById(R.id.layoutRoot);
		// The same 7% of the height that the grid uses as its top margin, so the two do not
		// overlap.
		headerLayout = FileUtils.createLayout(this, 0, 0, screenWidth, (int) (screenHeight * 0.07));
		headerLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
		TextView tv = FileUtils.createTextView(this, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		tv.setTextColor(Color.parseColor("#3b393a"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		headerLayout.addView(tv);
		rootLayout.addView(headerLayout);
		// Needs screenWidth and screenHeight, which are set above.
		buildHeader(headerLayout);
		// Runs before the ad is set up so videoGrid already exists when onAdLoaded resizes it.
		loadVideos();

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
		bd.addTestDevice("7316AA2B1AC6DF2A8EBC67AA9E5CB6D6");
		AdRequest adRequest = bd.build();

		// Load the adView with the ad request.
		adView.loadAd(adRequest);

		// On load the grid loses the banner's height in pixels; e.g. 1920 high at density 3 gives
		// 1785.6 - 150 = 1635.6, stored as 1635.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.i("Ads", "onAdLoaded");
				// shrink the grid so it does not overlap the banner
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						(int) (screenHeight - 0.07 * screenHeight - dpToPx(AdSize.BANNER.getHeight())));
				layoutParams.gravity = Gravity.TOP;
				layoutParams.topMargin = (int) (screenHeight * 0.07);
				videoGrid.setLayoutParams(layoutParams);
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

	/**
	 * Closes the screen whatever view is passed in.
	 */
	public void close(View view) {
		int id = view.getId();
		finish();
	}

	@Override
	protected void onPause() {
		// Pauses the ad before the activity pauses; onResume resumes it only after super.onResume.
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
		super.onDestroy();

	}
}
