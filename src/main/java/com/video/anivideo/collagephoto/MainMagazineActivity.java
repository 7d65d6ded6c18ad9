/*
 * Builds a photo-collage editor screen. A frame image chosen by index is loaded from a theme
 * folder on storage, or else from bundled assets, and its width-to-height ratio sizes a canvas
 * centred in the root layout. Each photo slot's clip view sits under that frame overlay. Tapping a
 * slot label arms the slot, the gallery picker returns a Uri under that slot's request code, and
 * LoadImageTask decodes it through a static bitmap holder chosen by collage type before wrapping
 * it in a TouchTransformView. Frame thumbnails call setupCanvas again, which rebuilds the canvas
 * and reloads the first photo from its stored Uri; saving captures the canvas, writes a JPEG in
 * the background and opens SaveActivity with the file path.
 */
package com.video.anivideo.collagephoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.video.anivideo.AppConstants;
import com.video.anivideo.R;
import com.video.anivideo.StoragePaths;
import com.video.anivideo.ladyload.ImageLoader;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainMagazineActivity extends Activity {
	FrameLayout canvasLayout;
	/**
	 * These defaults hold only until setupCanvas recomputes both from the display; populateStyles
	 * and createPhotoButton size thumbnails from the current canvasWidth, so they rely on
	 * setupCanvas running first.
	 */
	public static int canvasWidth = 1200, canvasHeight = 1900;
	TextView textPic1, textPic2, textPic3, textPic4;
	Animation rotateAnim, animScaleUp, moveAnim;
	public ClipPathView collageView1, collageView2, collageView3, collageView4;
	ImageLoader imageLoader;
	/**
	 * Each photoN is the TouchTransformView that LoadImageTask last installed in slot N's
	 * ClipPathView, and it is replaced on every load; these fields stay null until a picture has
	 * been loaded into that slot.
	 */
	TouchTransformView photo1, photo2, photo3, photo4;
	LinearLayout layoutFrame, layout_item_image, layoutStyle,
			layoutStyleContain;
	FrameLayout rootLayout;
	/**
	 * Frame width divided by frame height, which setupCanvas uses to derive the canvas height.
	 */
	private float aspectRatio;
	/**
	 * Frame number used to build the file names bother<n>.png.
	 */
	private int currentFrame;
	/**
	 * Collage type from the launching intent, defaulting to 1. It sets how many slot labels show
	 * and which bitmap holder LoadImageTask uses; only type 1 gets a collage slot and frame
	 * thumbnails.
	 */
	private int type;
	/**
	 * Slot armed by doActionChoiceImage, also used as the gallery picker's request code; it is 0
	 * until a slot label is tapped.
	 */
	private int currentPicIndex = 0;
	private InterstitialAd adView;

	/**
	 * Builds one square frame thumbnail, one-eighth of the canvas width per side: a 972 px canvas
	 * gives 121 px icons. A frame file in the theme folder takes precedence over the bundled
	 * asset. Returns null when neither exists, so the caller can skip that index.
	 */
	public ImageView createPhotoButton(final int index) {
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams icParams = new LinearLayout.LayoutParams(
				canvasWidth / 8, canvasWidth / 8);
		icParams.setMargins(10, 10, 10, 10);
		icParams.gravity = Gravity.CENTER;
		imageView.setLayoutParams(icParams);

		String framePath = StoragePaths.getBorderThemePath("bother" + index + ".png");
		if (FileUtils.fileExists(framePath)) {
			imageLoader.display(framePath, imageView, canvasWidth / 8);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					currentFrame = index;
					// A placeholder only; setupCanvas overwrites it with the real ratio once the
					// frame bitmap has loaded.
					aspectRatio = 1;
					MainMagazineActivity.this.setupCanvas();
				}
			});
		} else {
			framePath = "bother/bother" + index + ".png";
			if (FileUtils.assetExists(this, framePath)) {
				// For bundled frames the thumbnail shows the separate icon_bother image, while the
				// canvas later loads the full bother image.
				imageLoader.display("bother/icon_bother" + index + ".png", imageView,
						canvasWidth / 8);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						currentFrame = index;
						aspectRatio = 1;
						MainMagazineActivity.this.setupCanvas();

					}
				});
			} else {
				return null;
			}
		}

		return imageView;
	}

	/**
	 * The container is half the canvas width wide and one icon tall; thumbnails are filled in only
	 * for type 1, after clearing any earlier set.
	 */
	public void populateStyles() {
		LayoutParams params = new LayoutParams(
				(int) (canvasWidth * (0.5)), canvasWidth / 8);
		layoutStyleContain.setLayoutParams(params);
		if (type == 1) {
			layoutStyleContain.removeAllViews();
			// Indices 1 to 29 are tried in turn; missing frames return null and are left out, so
			// no empty cells appear.
			for (int i = 1; i <= 29; i++) {
				ImageView imageView = createPhotoButton(i);
				if (imageView != null) {
					layoutStyleContain.addView(imageView);
				}
			}
		}
	}

	/**
	 * Puts the frame bitmap on a full-canvas FrameLayout. Because setupCanvas calls this after the
	 * collage slot is added, the frame draws on top of the photos; a null bitmap adds nothing.
	 */
	public void addBackground(Bitmap bitmapBg) {
		int screenWidth = canvasWidth;
		if (bitmapBg != null) {
			FrameLayout collageFrame = CollageViewUtils
					.createCenterTopLeftFrame(this, 0, 0, canvasWidth,
							canvasHeight);
			Drawable d = new BitmapDrawable(bitmapBg);
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				collageFrame.setBackground(d);
			} else {
				collageFrame.setBackgroundDrawable(d);
			}
			canvasLayout.addView(collageFrame);
		}
	}

	public void scanMediaFile(String path) {

		// From KitKat the media scanner is asked to index just the one file; older devices get a
		// MEDIA_MOUNTED broadcast covering all of external storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(path);
			Uri contentUri = Uri.fromFile(f);
			intent.setData(contentUri);
			MainMagazineActivity.this.sendBroadcast(intent);
		} else {
			sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	public String intToString(int value) {
		return String.valueOf(value);
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG into the collage folder. Returns the file path, or
	 * an empty string if any step throws; SaveImageTask reads the empty string as failure.
	 */
	public String saveBitmap(Bitmap bitmap) {
		File collageDir = new File(StoragePaths.getPhotoCollageDir());
		// mkdir creates only the last directory level and its result is not checked; if the folder
		// is still missing, opening the stream throws and the catch returns "".
		collageDir.mkdir();
		Calendar c = Calendar.getInstance();
		// Joins month, day, year, hour, minute and second with no padding or separators;
		// Calendar.MONTH counts from 0.
		StringBuilder name = new StringBuilder();
		name.append(intToString(c.get(Calendar.MONTH)));
		name.append(intToString(c.get(Calendar.DAY_OF_MONTH)));
		name.append(intToString(c.get(Calendar.YEAR)));
		name.append(intToString(c.get(Calendar.HOUR_OF_DAY)));
		name.append(intToString(c.get(Calendar.MINUTE)));
		name.append(intToString(c.get(Calendar.SECOND)));
		File file = new File(collageDir, name.toString() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			scanMediaFile(file.toString());
			return file.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Adds the single type-1 collage slot: a full-canvas frame holding collageView1, clipped to
	 * the first path ClipShapeFactory builds for the current frame and canvas size.
	 */
	public void addCollageLayout() {
		List<Point> clipPath = new ArrayList<>();
		FrameLayout collageFrame = null;
		if (currentFrame >= 1) {
			// Black replaces the white background that setupCanvas set, so it shows wherever the
			// clip path leaves the canvas uncovered.
			canvasLayout.setBackgroundColor(Color.BLACK);
			collageFrame = CollageViewUtils.createCenterTopLeftFrame(this, 0
					* canvasWidth, -0 * canvasHeight, canvasWidth, canvasHeight);
			clipPath = ClipShapeFactory
					.createRectangle(currentFrame, canvasWidth, canvasHeight).get(0);
		}
		collageView1 = new ClipPathView(this, clipPath, Color.DKGRAY);
		collageFrame.addView(collageView1);
		canvasLayout.addView(collageFrame);
		// setupCanvas discarded the previous canvas, and the old photo view with it; the photo's
		// source Uri is decoded again into the new collageView1 so the picture carries over to the
		// new frame.
		if (photo1 != null && photo1.getBitmap() != null) {
			Uri stream = photo1.getStream();
			new LoadImageTask(this, collageView1, type, currentFrame, 1, stream).execute();
		}
	}

	/**
	 * Loads the current frame bitmap, sizes the canvas from it, then rebuilds the root content in
	 * a fixed order: the canvas, then the collage slot, then the frame overlay.
	 */
	public void setupCanvas() {
		Bitmap frameBitmap = null;
		String framePath = StoragePaths.getBorderThemePath("bother" + currentFrame + ".png");
		if (FileUtils.fileExists(framePath)) {
			frameBitmap = CollageViewUtils.loadSecureBitmap(framePath);
			if (frameBitmap != null) {
				aspectRatio = (float) frameBitmap.getWidth()
						/ (float) frameBitmap.getHeight();
			} else {
				// An existing theme file that fails to decode ends the activity rather than
				// showing a canvas without its frame.
				MainMagazineActivity.this.finish();
				return;
			}
		} else {
			// When neither the theme file nor the asset exists, frameBitmap stays null,
			// aspectRatio keeps its previous value and no overlay is added.
			framePath = "bother/bother" + currentFrame + ".png";
			if (FileUtils.assetExists(this, framePath)) {
				frameBitmap = CollageViewUtils.loadSecureAssetBitmap("bother/bother"
						+ currentFrame + ".png", this);
				if (frameBitmap != null) {
					aspectRatio = (float) frameBitmap.getWidth()
							/ (float) frameBitmap.getHeight();
				} else {
					MainMagazineActivity.this.finish();
					return;
				}
			}
		}		
		Display display = getWindowManager().getDefaultDisplay();
		// The canvas takes 98% of the display width for landscape frames and 90% otherwise. The
		// height comes from the unrounded width: a 1080 px display with ratio 0.75 gives 972 by
		// 1296, and ratio 1.5 gives 1058 by 705.
		canvasWidth = (int) (display.getWidth() *
				((aspectRatio > 1) ? 0.98f : 0.9f));
		canvasHeight = (int) ((display.getWidth() * ((aspectRatio > 1) ? 0.98f
		: 0.9f)) / aspectRatio);			
		// Clears the old canvas and every view inside it before the new canvas is built.
		rootLayout.removeAllViews();
		canvasLayout = new FrameLayout(this);
		LayoutParams canvasLayoutParams = new LayoutParams(
				canvasWidth, canvasHeight);
		canvasLayoutParams.gravity = Gravity.CENTER;
		canvasLayout.setBackgroundColor(Color.WHITE);
		canvasLayout.setLayoutParams(canvasLayoutParams);
		rootLayout.addView(canvasLayout);
		if (type == 1) {
			addCollageLayout();
		}
		addBackground(frameBitmap);
	}

	/**
	 * Done on the style panel hides the panel and slides the main frame toolbar back in.
	 */
	public void doActionChangeBackground(View v) {
		int id = v.getId();
		if (id == R.id.textDoneChangeStyle) {
			layoutStyle.setVisibility(View.GONE);
			layoutFrame.setVisibility(View.VISIBLE);
			layoutFrame.startAnimation(moveAnim);
		}
	}

	/**
	 * Opens the image panel for the tapped slot. The slot's label turns green and the others
	 * white, the slot's clip view wobbles, and only that slot's photo accepts touch. The slot
	 * number is kept for the picker.
	 */
	public void doActionChoiceImage(View v) {
		int id = v.getId();
		// Stops the endless pulse that onCreate started on the first label.
		textPic1.clearAnimation();
		layout_item_image.setVisibility(View.VISIBLE);
		layoutFrame.setVisibility(View.GONE);
		layout_item_image.startAnimation(moveAnim);
		layoutStyle.setVisibility(View.GONE);

		switch (id) {
		case R.id.textPic1: {
			if (textPic1 != null) {
				textPic1.setTextColor(Color.GREEN);
			}
			if (textPic2 != null) {
				textPic2.setTextColor(Color.WHITE);
			}
			if (textPic3 != null) {
				textPic3.setTextColor(Color.WHITE);
			}
			if (textPic4 != null) {
				textPic4.setTextColor(Color.WHITE);
			}

			if (collageView1 != null) {
				// rotateAnim plays forward and then reverses once, because onCreate set its repeat
				// count to 1 in REVERSE mode.
				collageView1.startAnimation(rotateAnim);
			}
			if (photo1 != null) {
				photo1.setEnabled(true);
			}
			if (photo2 != null) {
				photo2.setEnabled(false);
			}
			if (photo3 != null) {
				photo3.setEnabled(false);
			}
			if (photo4 != null) {
				photo4.setEnabled(false);
			}
			currentPicIndex = 1;
			break;
		}
		case R.id.textPic2: {
			if (textPic2 != null) {
				textPic2.setTextColor(Color.GREEN);
			}
			if (textPic1 != null) {
				textPic1.setTextColor(Color.WHITE);
			}
			if (textPic3 != null) {
				textPic3.setTextColor(Color.WHITE);
			}
			if (textPic4 != null) {
				textPic4.setTextColor(Color.WHITE);
			}
			if (collageView2 != null) {
				collageView2.startAnimation(rotateAnim);
			}
			if (photo1 != null) {
				photo1.setEnabled(false);
			}
			if (photo2 != null) {
				photo2.setEnabled(true);
			}
			if (photo3 != null) {
				photo3.setEnabled(false);
			}
			if (photo4 != null) {
				photo4.setEnabled(false);
			}
			currentPicIndex = 2;
			break;
		}
		case R.id.textPic3: {
			if (textPic3 != null) {
				textPic3.setTextColor(Color.GREEN);
			}
			if (textPic2 != null) {
				textPic2.setTextColor(Color.WHITE);
			}
			if (textPic1 != null) {
				textPic1.setTextColor(Color.WHITE);
			}
			if (textPic4 != null) {
				textPic4.setTextColor(Color.WHITE);
			}
			if (collageView3 != null) {
				collageView3.startAnimation(rotateAnim);
			}
			if (photo1 != null) {
				photo1.setEnabled(false);
			}
			if (photo2 != null) {
				photo2.setEnabled(false);
			}
			if (photo3 != null) {
				photo3.setEnabled(true);
			}
			if (photo4 != null) {
				photo4.setEnabled(false);
			}
			currentPicIndex = 3;
			break;
		}
		case R.id.textPic4: {
			if (textPic4 != null) {
				textPic4.setTextColor(Color.GREEN);
			}
			if (textPic2 != null) {
				textPic2.setTextColor(Color.WHITE);
			}
			if (textPic3 != null) {
				textPic3.setTextColor(Color.WHITE);
			}
			if (textPic1 != null) {
				textPic1.setTextColor(Color.WHITE);
			}
			if (collageView4 != null) {
				collageView4.startAnimation(rotateAnim);
			}
			if (photo1 != null) {
				photo1.setEnabled(false);
			}
			if (photo2 != null) {
				photo2.setEnabled(false);
			}
			if (photo3 != null) {
				photo3.setEnabled(false);
			}
			if (photo4 != null) {
				photo4.setEnabled(true);
			}
			currentPicIndex = 4;
			break;
		}
		}
	}

	/**
	 * The style label swaps the frame toolbar for the frame-thumbnail panel.
	 */
	public void doActionFrameFuture(View v) {
		int id = v.getId();
		if (id == R.id.textStyle) {
			layoutFrame.setVisibility(View.GONE);
			layoutStyle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Done closes the image panel, resets all labels to white and disables touch on every photo,
	 * so a stray drag can't move a picture.
	 */
	public void doActionImageFuture(View v) {
		int id = v.getId();
		if (id == R.id.textDoneImage) {
			layout_item_image.setVisibility(View.GONE);
			layoutFrame.setVisibility(View.VISIBLE);
			layoutFrame.startAnimation(moveAnim);
			if (textPic1 != null) {
				textPic1.setTextColor(Color.WHITE);
			}
			if (textPic2 != null) {
				textPic2.setTextColor(Color.WHITE);
			}
			if (textPic3 != null) {
				textPic3.setTextColor(Color.WHITE);
			}
			if (textPic4 != null) {
				textPic4.setTextColor(Color.WHITE);
			}
			if (photo1 != null) {
				photo1.setEnabled(false);
			}
			if (photo2 != null) {
				photo2.setEnabled(false);
			}
			if (photo3 != null) {
				photo3.setEnabled(false);
			}
			if (photo4 != null) {
				photo4.setEnabled(false);
			}
		}
		if (id == R.id.textChangeImage) {
			Intent i = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The request code is the armed slot. If no slot was armed it is 0, and
			// onActivityResult then matches none of slots 1 to 4.
			startActivityForResult(i, currentPicIndex);
		}
	}

	/**
	 * The canvas is captured on the UI thread before the task starts; only JPEG encoding and file
	 * writing run in the background.
	 */
	public void doActionSaveAndBack(View v) {
		int id = v.getId();
		if (id == R.id.textSave) {
			Bitmap canvasBitmap = CollageViewUtils.captureView(canvasLayout);
			new SaveImageTask(canvasBitmap, true).execute();
		}
		if (id == R.id.textBack) {
			MainMagazineActivity.this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a successful pick carrying a content Uri is loaded; cancelled picks fall straight
		// through to super.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			// A tap on a photo (TouchTransformView, request 290) changes the photo of the
			// selected slot.
			if (requestCode == 290) {
				requestCode = currentPicIndex;
			}
			// Request codes 1 to 4 select the slot's clip view; LoadImageTask then uses type to
			// pick the matching bitmap holder.
			if (requestCode == 1) {
				new LoadImageTask(this, collageView1, type, currentFrame, 1,
						data.getData()).execute();
			}
			if (requestCode == 2) {
				new LoadImageTask(this, collageView2, type, currentFrame, 2,
						data.getData()).execute();
			}
			if (requestCode == 3) {
				new LoadImageTask(this, collageView3, type, currentFrame, 3,
						data.getData()).execute();
			}
			if (requestCode == 4) {
				new LoadImageTask(this, collageView4, type, currentFrame, 4,
						data.getData()).execute();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_magazine_main);
		imageLoader = new ImageLoader(this);
		// Both extras default to 1, giving a one-slot collage with frame 1.
		type = getIntent().getIntExtra (
				"type", 1);
		currentFrame = getIntent().getIntExtra (
				"current_index_frame", 1);
		rootLayout = findViewById(R.id.FrameLayout1);
		layoutFrame = findViewById(R.id.layout_frame);
		layout_item_image = findViewById(R.id.layout_item_image);
		layout_item_image.setVisibility(View.GONE);

		layoutStyle = findViewById(R.id.layoutStyle);
		layoutStyleContain = findViewById(R.id.layoutStyleContain);
		layoutStyle.setVisibility(View.GONE);
		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotate);
		rotateAnim.setRepeatMode(Animation.REVERSE);
		rotateAnim.setRepeatCount(1);
		animScaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
		animScaleUp.setDuration(1000);
		animScaleUp.setRepeatCount(Animation.INFINITE);
		animScaleUp.setRepeatMode(Animation.REVERSE);
		moveAnim = AnimationUtils.loadAnimation(this, R.anim.move);
		textPic1 = findViewById(R.id.textPic1);
		textPic2 = findViewById(R.id.textPic2);
		textPic3 = findViewById(R.id.textPic3);
		textPic4 = findViewById(R.id.textPic4);
		// Type n hides the labels above n, so type 1 shows only the first label and type 4 shows
		// all four.
		if (type == 3) {
			textPic4.setVisibility(View.GONE);
		}
		if (type == 2) {
			textPic4.setVisibility(View.GONE);
			textPic3.setVisibility(View.GONE);
		}
		if (type == 1) {
			textPic4.setVisibility(View.GONE);
			textPic3.setVisibility(View.GONE);
			textPic2.setVisibility(View.GONE);
		}
		// The first label pulses until a slot is chosen, since its scale animation repeats without
		// end in REVERSE mode.
		textPic1.startAnimation(animScaleUp);
		// setupCanvas must run before populateStyles, which sizes the thumbnails from the
		// canvasWidth that setupCanvas sets.
		setupCanvas();
		populateStyles();
		// On a fresh start the photo fields are still null, because no picture has been loaded
		// yet.
		if (photo1 != null) {
			photo1.setEnabled(false);
		}
		if (photo2 != null) {
			photo2.setEnabled(false);
		}
		if (photo3 != null) {
			photo3.setEnabled(false);
		}
		if (photo4 != null) {
			photo4.setEnabled(false);
		}
		// The interstitial is requested at startup so it may already be loaded by the time a save
		// finishes.
		adView = new InterstitialAd(MainMagazineActivity.this);
		adView.setAdUnitId(AppConstants.AD_UNIT_ID_INTERSTITIAL);
		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap holders keep their bitmaps in static fields that outlive this activity, so
		// they are released here.
		PhotoBitmaps.recycleBitmaps(); // recycle bitmaps
		CollageBitmapsTriple.recycleBitmaps();
		CollageBitmapsPair.recycleBitmaps();
		SingleBitmapHolder.recycleBitmap();
	}

	/**
	 * Saves the captured canvas off the UI thread behind a non-cancellable progress dialog, then
	 * hands the saved path to SaveActivity.
	 */
	public class SaveImageTask extends AsyncTask<Void, Void, Void> {
		Bitmap bitmap;
		public ProgressDialog progressDialog;
		private String savedPath = "";

		public SaveImageTask(Bitmap bm, boolean isSingle) {
			bitmap = bm;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			savedPath = saveBitmap(bitmap);
			return null;
		}

		public void showProgress() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(
						MainMagazineActivity.this);
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The dialog is created in onPreExecute, before the background work starts, so it
			// exists by the time this runs.
			progressDialog.dismiss();
			// saveBitmap returns an empty path when the JPEG could not be written.
			if (savedPath.length() > 0) {
				// a loaded interstitial is shown first; the save screen opens once it is closed
				if (adView != null && adView.isLoaded()) {
					adView.setAdListener(new AdListener() {

						@Override
						public void onAdFailedToLoad(int arg0) {
							Log.i("Ads", "onAdFailedToLoad");
						}

						@Override
						public void onAdLeftApplication() {
							Log.i("Ads", "onAdLeftApplication");
						}

						@Override
						public void onAdLoaded() {
							Log.i("Ads", "onAdLoaded");
						}

						@Override
						public void onAdOpened() {
							Log.i("Ads", "onAdOpened");
						}

						@Override
						public void onAdClosed() {
							// SaveActivity is opened only after the ad closes, receiving the path
							// under the key "linksave".
							Intent i = new Intent(MainMagazineActivity.this,
									SaveActivity.class);
							i.putExtra("linksave", savedPath);
							startActivity(i);
						}
					});
					adView.show();
				} else {
					Intent i = new Intent(MainMagazineActivity.this,
							SaveActivity.class);
					i.putExtra("linksave", savedPath);
					startActivity(i);
				}
			} else {
				Toast.makeText(MainMagazineActivity.this, "Can't save picture",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
	}

	/**
	 * Decodes one picked image for a slot, then places it in that slot's clip view as a new
	 * TouchTransformView. The decoded bitmap lands in a static field of the holder class for the
	 * collage type, and is read back from there.
	 */
	public class LoadImageTask extends AsyncTask<Void, Void, Void> {
		Context context;
		Uri imageUri;
		Bitmap bitmap;
		ClipPathView collageView;
		int index, type, frameIndex;
		public ProgressDialog progressDialog;

		public LoadImageTask(Context ctx, ClipPathView clipView, int collageType, int frame,
				int slot, Uri uri) {
			collageView = clipView;
			index = slot;
			type = collageType;
			context = ctx;
			imageUri = uri;
			frameIndex = frame;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			if (type == 1) {
				// Type 1 passes slot 1 to the holder whatever index holds.
				SingleBitmapHolder.loadScaledBitmap(context, type, 1, imageUri);
				bitmap = SingleBitmapHolder.bitmap;
			}
			if (type == 2) {
				CollageBitmapsPair.loadBitmap(context, frameIndex, index,
						imageUri);
				if (index == 1) {
					bitmap = CollageBitmapsPair.firstBitmap;
				}
				if (index == 2) {
					bitmap = CollageBitmapsPair.secondBitmap;
				}
			}
			if (type == 3) {
				CollageBitmapsTriple.loadBitmap(context, frameIndex, index,
						imageUri);
				if (index == 1) {
					bitmap = CollageBitmapsTriple.firstBitmap;
				}
				if (index == 2) {
					bitmap = CollageBitmapsTriple.secondBitmap;
				}
				if (index == 3) {
					bitmap = CollageBitmapsTriple.thirdBitmap;
				}
			}
			if (type == 4) {
				// Type 4 reads one of four bitmap fields; slot numbers outside 1 to 4 leave the
				// bitmap null.
				PhotoBitmaps.loadSlotBitmap(context, frameIndex, index,
						imageUri);
				if (index == 1) {
					bitmap = PhotoBitmaps.firstBitmap;
				}
				if (index == 2) {
					bitmap = PhotoBitmaps.secondBitmap;
				}
				if (index == 3) {
					bitmap = PhotoBitmaps.thirdBitmap;
				}
				if (index == 4) {
					bitmap = PhotoBitmaps.fourthBitmap;
				}
			}
			return null;
		}

		public void showProgress() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null bitmap means no holder produced an image, so the slot keeps its current
			// photo.
			if (bitmap == null) {
				Toast.makeText(context, "Can't select picture",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				return;
			}
			// Removes the previous photo view so the slot holds one TouchTransformView. The new
			// view records its source Uri, which addCollageLayout reads to reload slot 1 after a
			// frame change.
			collageView.removeAllViews();
			if (index == 1) {
				photo1 = new TouchTransformView(MainMagazineActivity.this,
						bitmap);
				photo1.setStream(imageUri);
				collageView.addView(photo1);
			}
			if (index == 2) {
				photo2 = new TouchTransformView(MainMagazineActivity.this,
						bitmap);
				photo2.setStream(imageUri);
				collageView.addView(photo2);
			}
			if (index == 3) {
				photo3 = new TouchTransformView(MainMagazineActivity.this,
						bitmap);
				photo3.setStream(imageUri);
				collageView.addView(photo3);
			}
			if (index == 4) {
				photo4 = new TouchTransformView(MainMagazineActivity.this,
						bitmap);
				photo4.setStream(imageUri);
				collageView.addView(photo4);
			}
			collageView.invalidate();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}
	}
}
