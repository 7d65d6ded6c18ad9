/*
 * Shows the banner images in a single full-screen column. onCreate first measures the display into
 * the static screenWidth and screenHeight. It then builds a dark header with a title and a back
 * icon, and sizes the loading frame and the grid from those two numbers. When
 * BannerListTask.banners already holds entries, each entry's "baner" field is turned into an image
 * URL through StoragePaths and handed to an ImageGridAdapter straight away. Otherwise the list is
 * reset to empty and a BannerListTask is started with the loading frame. Tapping a row opens the
 * Google Play page named by that entry's "link" field.
 */
package com.video.anivideo.ladyload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.anivideo.R;
import com.video.anivideo.StoragePaths;

import java.util.ArrayList;
import java.util.HashMap;

public class AllBanerActivity extends Activity {

	/**
	 * Static, so it outlives the screen that set it; onDestroy clears it only while it still
	 * points at this screen's own grid.
	 */
	public static GridView gridView;

	public static int screenWidth;
	public static int screenHeight;
	FrameLayout loadingFrame;
	ImageGridAdapter adapter;

	/**
	 * Needs screenWidth and screenHeight set first, so onCreate calls it only after measuring the
	 * display. On a 1920-pixel-high screen the grid is 1804 high (0.94 × 1920 = 1804.8, cut to
	 * 1804) and starts 115 below the top, under the header. It also gets 16 pixels of top and
	 * bottom padding and 19 between rows.
	 */
	public void setupGridView() {
		gridView = findViewById(R.id.grid);
		gridView.setBackgroundColor(Color.parseColor("#000000"));
		gridView.setPadding(0, screenHeight / 120, 0, screenHeight / 120);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				screenWidth * 1, (int) (screenHeight * 0.94));
		params.topMargin = (int) (screenHeight * 0.06);
		gridView.setLayoutParams(params);

		gridView.setNumColumns(1);
		gridView.setVerticalSpacing(screenHeight / 100);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The shared list is read at click time, so a tap while it is empty does nothing.
				// The position indexes straight into that list, which matches the order the
				// adapter arrays are filled in onCreate.
				ArrayList<HashMap<String, String>> list = BannerListTask.banners;
				if (list != null && list.size() != 0) {
					try {
						String storeUrl = "https://play.google.com/store/apps/details?id="
								+ BannerListTask.banners.get(position).get("link");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(storeUrl));
						startActivity(intent);
					} catch (Exception e) {
						// Reached both when the position is past the end of the list and when no
						// app can handle the view intent.
						Toast.makeText(AllBanerActivity.this,
								"Can't open Google Play", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.all_products);

		Display display = getWindowManager().getDefaultDisplay();

		// Raw display size in pixels; every size set below is a fraction of these two values.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Loading area: full width, 84% of the height, placed just under the 6% header; it is
		// applied to the loading frame further down.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				screenWidth, (int) (screenHeight * 0.84));
		params.topMargin = (int) (screenHeight * 0.06);
		params.leftMargin = 0;

		FrameLayout frame = findViewById(R.id.frameRoot);
		frame.getLayoutParams().height = screenHeight;
		frame.getLayoutParams().width = screenWidth;

		FrameLayout layoutHead = new FrameLayout(AllBanerActivity.this);

		FrameLayout.LayoutParams paramsHead = new FrameLayout.LayoutParams(
				screenWidth, (int) (screenHeight * 0.06));
		paramsHead.topMargin = (int) (screenHeight * 0.00);
		paramsHead.leftMargin = 0;
		layoutHead.setLayoutParams(paramsHead);
		layoutHead.setBackgroundColor(Color.parseColor("#282828"));
		frame.addView(layoutHead);

		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER;

		TextView title = new TextView(AllBanerActivity.this);
		title.setText("NORTHWIND SOFT");
		title.setTextAppearance(AllBanerActivity.this,
				android.R.style.TextAppearance_Large);
		title.setLayoutParams(titleParams);
		title.setTextColor(Color.WHITE);
		layoutHead.addView(title);

		// back

		ImageView back = new ImageView(AllBanerActivity.this);
		// Square icon whose side is 6% of the width, vertically centred at the left end of the
		// header.
		back.setBackgroundResource(R.drawable.icon_back);

		FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(
				(int) ((screenWidth) * 0.06), (int) ((screenWidth) * 0.06));
		backParams.gravity = Gravity.CENTER_VERTICAL;

		back.setLayoutParams(backParams);
		layoutHead.addView(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadingFrame = findViewById(R.id.frame_loading);
		loadingFrame.setLayoutParams(params);

		ImageView imgView = findViewById(R.id.load_icon);

		imgView.getLayoutParams().width = (int) (screenWidth * 0.30);
		imgView.getLayoutParams().height = (int) (screenWidth * 0.30);

		// Spins the loading icon about its own centre, one full turn every two seconds, with no
		// end.
		RotateAnimation anim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(2000);
		anim.setRepeatCount(Animation.INFINITE);
		imgView.setAnimation(anim);

		setupGridView();

		ArrayList<HashMap<String, String>> list = BannerListTask.banners;
		// Banners are already in memory, so the grid is filled now instead of waiting for the
		// task.
		if (list != null && list.size() != 0) {
			gridView.setVisibility(View.VISIBLE);
			loadingFrame.setVisibility(View.INVISIBLE);
			loadingFrame.clearAnimation();

			String[] imageUrls = new String[BannerListTask.banners.size()];
			String[] names = new String[BannerListTask.banners.size()];
			for (int i = 0; i < BannerListTask.banners.size(); i++) {

				imageUrls[i] = StoragePaths.getBannerUrl(BannerListTask.banners
						.get(i).get("baner"));
				names[i] = BannerListTask.banners.get(i).get("name");
			}

			// Each row is the full width and width / 1.226 high, so a 1080-pixel-wide screen gives
			// 1080 by 880 cells.
			adapter = new ImageGridAdapter(AllBanerActivity.this, imageUrls,
					names, screenWidth, (int) (screenWidth / 1.226));
			gridView.setAdapter(adapter);
		} else {
			// The list is replaced by an empty one before the task runs, so grid taps until it
			// fills find size 0 and do nothing.
			BannerListTask.banners = new ArrayList<HashMap<String, String>>();
			new BannerListTask(AllBanerActivity.this, loadingFrame, true,
					adapter).execute();

			gridView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		// The static grid would keep this closed screen alive; a newer screen's grid is kept.
		if (gridView == findViewById(R.id.grid))
			gridView = null;
		super.onDestroy();
	}
}
