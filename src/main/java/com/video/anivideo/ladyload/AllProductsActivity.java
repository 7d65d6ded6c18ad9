/*
 * Shows a grid of product icons between a header and a bottom bar. onCreate measures the display
 * into the static screenWidth and screenHeight, wires the grid click, and sizes the grid, header,
 * spinning loading icon and an Exit / RATE / Back bar from those numbers. Entries come from the
 * shared ProductListTask.ads list. If it already holds data, the grid is filled at once from each
 * entry's "image" and "name" fields. Otherwise the list is reset to empty and a ProductListTask is
 * started with the grid and loading frame, while the grid stays hidden. Tapping a cell opens the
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

import com.video.anivideo.AppConstants;
import com.video.anivideo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AllProductsActivity extends Activity{
	GridView gridView;
	
	public static int screenWidth;
	public static int screenHeight;
	FrameLayout loadingFrame;
	ProductGridAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , 
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.all_products2);
		
		Display display = getWindowManager().getDefaultDisplay();
		 
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		gridView = findViewById(R.id.grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The list is read when a cell is tapped, so taps while it is empty do nothing.
				// The position is used directly as the list index, matching the order the arrays
				// are filled in below.
				ArrayList<HashMap<String, String>> list = ProductListTask.ads;
				if(list!=null && list.size()!=0){
					try {
						String storeUrl = "https://play.google.com/store/apps/details?id="+ProductListTask.ads.get(position).get("link");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(storeUrl));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(AllProductsActivity.this, "Can't open Google Play",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// Grid area: full width and 84% of the height, starting under the 6% header; on a
		// 1920-high screen that is 1612 pixels high, beginning 115 from the top. The same object
		// is later given to the loading frame, so the grid and the loading frame fill the same
		// spot.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				screenWidth,
				(int) (screenHeight * 0.84));
		params.topMargin = (int) (screenHeight * 0.06);
		params.leftMargin = 0;
		gridView.setLayoutParams(params);
		// Both gaps are taken from the height, so each is about 19 pixels on a 1920-high screen.
		gridView.setVerticalSpacing((int)(screenHeight * 0.01));
		gridView.setHorizontalSpacing((int)(screenHeight * 0.01));
		
		FrameLayout frame = findViewById(R.id.frameRoot);
		frame.getLayoutParams().height = screenHeight;
		frame.getLayoutParams().width = screenWidth;
		
		FrameLayout layoutHead = new FrameLayout(AllProductsActivity.this);
		
		FrameLayout.LayoutParams paramsHead = new FrameLayout.LayoutParams(
				screenWidth,
				(int) (screenHeight * 0.06));
		paramsHead.topMargin = (int) (screenHeight * 0.00);
		paramsHead.leftMargin = 0;
		layoutHead.setLayoutParams(paramsHead);
		layoutHead.setBackgroundColor(Color.parseColor("#282828"));
		frame.addView(layoutHead);
		
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER;
		
		TextView title = new TextView(AllProductsActivity.this);
		 title.setText("NORTHWIND SOFT");
		 title.setTextAppearance(AllProductsActivity.this,android.R.style.TextAppearance_Large);
		title.setLayoutParams(titleParams);
		title.setTextColor(Color.WHITE);
		layoutHead.addView(title);
		
		// Stays hidden until there is data; the branch at the end shows it when the list is
		// already filled.
		gridView.setVisibility(View.INVISIBLE);
		loadingFrame = findViewById(R.id.frame_loading);
		loadingFrame.setLayoutParams(params);
		
		ImageView imgView = findViewById(R.id.load_icon);
		
		imgView.getLayoutParams().width = (int)(screenWidth * 0.30);
		imgView.getLayoutParams().height = (int)(screenWidth * 0.30);
		
		// Two turns every four seconds is the same 180 degrees a second as the banner screen's
		// spinner.
		RotateAnimation anim = new RotateAnimation(0f, 720f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(4000);
		anim.setRepeatCount(Animation.INFINITE);
		imgView.setAnimation(anim);
		
		//Bottom layout
		
		FrameLayout layoutBottom = new FrameLayout(AllProductsActivity.this);
		
		// The bar is 10% of the screen high. Gravity.BOTTOM pins it to the bottom edge of the root
		// frame, whose height was set to the screen height above.
		FrameLayout.LayoutParams paramsBottom = new FrameLayout.LayoutParams(
				screenWidth,
				(int) (screenHeight * 0.1));
		paramsBottom.topMargin = (int) (screenHeight * 0.88);
		paramsBottom.leftMargin = 0;
		paramsBottom.gravity = Gravity.BOTTOM;
		layoutBottom.setLayoutParams(paramsBottom);
		layoutBottom.setBackgroundColor(Color.parseColor("#ef5959"));
		frame.addView(layoutBottom);

		// Exit sits 10% of the width in from the left, RATE is centred, and Back sits 10% of the
		// width in from the right.
		TextView tvExit = new TextView(AllProductsActivity.this);
		FrameLayout.LayoutParams paramsExit = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsExit.gravity = Gravity.CENTER_VERTICAL;
		paramsExit.leftMargin = (int)(screenWidth * 0.1);
		tvExit.setText("Exit");
		tvExit.setLayoutParams(paramsExit);
		tvExit.setTextAppearance(AllProductsActivity.this, android.R.style.TextAppearance_Large);
		tvExit.setTextColor(Color.WHITE);
		layoutBottom.addView(tvExit);
		
		TextView tvRate = new TextView(AllProductsActivity.this);
		FrameLayout.LayoutParams paramsRate = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsRate.gravity = Gravity.CENTER;
		tvRate.setText("RATE");
		tvRate.setLayoutParams(paramsRate);
		tvRate.setTextAppearance(AllProductsActivity.this, android.R.style.TextAppearance_Large);
		tvRate.setTextColor(Color.WHITE);
		layoutBottom.addView(tvRate);
		
		TextView tvBack = new TextView(AllProductsActivity.this);
		FrameLayout.LayoutParams paramsBack= new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsBack.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		paramsBack.rightMargin = (int)(screenWidth * 0.1);
		tvBack.setText("Back");
		tvBack.setLayoutParams(paramsBack);
		tvBack.setTextAppearance(AllProductsActivity.this, android.R.style.TextAppearance_Large);
		tvBack.setTextColor(Color.WHITE);
		layoutBottom.addView(tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this activity and the ones below it in the task that share its affinity,
				// whereas Back closes only this one.
				finishAffinity();
			}
		});
		
		tvRate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rates the host app itself; with no handler for the intent a toast is shown, as
				// the grid click does.
				try {
					String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(storeUrl));
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(AllProductsActivity.this, "Can't open Google Play", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		ArrayList<HashMap<String, String>> list = ProductListTask.ads;
		if(list!=null && list.size()!=0){
			gridView.setVisibility(View.VISIBLE);
			loadingFrame.setVisibility(View.INVISIBLE);
			imgView.clearAnimation();
			
			String[] imageUrls = new String[ProductListTask.ads.size()];
			String[] names = new String[ProductListTask.ads.size()];
			for (int i = 0; i < ProductListTask.ads.size(); i++) {

				// Each icon URL is AppConstants.BASE_URL, then a fixed icon folder, then the
				// entry's "image" value.
				imageUrls[i] = AppConstants.BASE_URL + "/public_html/android_ads/image/icon/"  + ProductListTask.ads.get(i).get("image");
				names[i] = ProductListTask.ads.get(i).get("name");
			}
			// Cells are half the screen width, with height in the 380:496 ratio; a 1080-wide
			// screen gives 540 by 704 (540 × 496 / 380 = 704.8, cut to 704).
			adapter = new ProductGridAdapter(AllProductsActivity.this,
					imageUrls, names, (int)(screenWidth*0.5),  (int)(screenWidth*0.5*496/380) );
			gridView.setAdapter(adapter);
		} else{
			// The list is swapped for an empty one before the task runs, so grid taps until it
			// fills find size 0 and do nothing.
			ProductListTask.ads = new ArrayList<HashMap<String, String>>();
			new ProductListTask(AllProductsActivity.this, gridView, loadingFrame, true, adapter).execute();
		}
	}
}
