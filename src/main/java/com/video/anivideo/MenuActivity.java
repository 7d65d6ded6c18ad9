/*
 * Builds a full-screen home menu in code: a scrollable column holding a header image with six icon
 * buttons placed over it by fractions of the screen width, followed by a slot for a native ad. On
 * start it works through runtime permission requests one at a time. A storage grant, or a platform
 * version older than 23, starts a background task that copies bundled theme assets to external
 * storage unless a marker icon is already there. The sticker button runs a pick-then-crop flow
 * through onActivityResult before opening the photo editor. One native ad request is made in
 * onCreate, and a loaded ad replaces the ad slot's contents before the view scrolls to the bottom.
 */
package com.video.anivideo;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.video.anivideo.ladyload.AllProductsActivity;
import com.video.anivideo.widget.FileUtils;

import java.util.List;

public class MenuActivity extends Activity {

    /**
     * Static, so they hold the values last measured by any instance; every button size and margin
     * below is a fraction of these two numbers.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The only view taken from the XML layout; everything inside it is built in code.
     */
    FrameLayout rootLayout;

    /**
     * Sits below menuContainer in contentLayout; the ad-loaded listeners empty and refill it.
     */
    FrameLayout adContainer;
    FrameLayout menuContainer;
    ScrollView scrollView;
    LinearLayout contentLayout;

    @Override
    public void onBackPressed() {
        // No call to super, so this activity is not finished and stays on the back stack beneath
        // the product list.
        startActivity(new Intent(MenuActivity.this, AllProductsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings come before setContentView, since requestWindowFeature throws once
        // content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);

        // Raw display size in pixels, used directly as fixed layout sizes rather than measured
        // from the view tree.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        rootLayout = findViewById(R.id.layout_root);
        rootLayout.setBackgroundColor(Color.WHITE);

        scrollView = new ScrollView(MenuActivity.this);
        // The scroll view fills the whole screen, and its single child below scrolls inside it.
        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        scrollView.setLayoutParams(scrollViewParams);
        rootLayout.addView(scrollView);

        contentLayout = new LinearLayout(this);
        // Width is pinned to the screen and height wraps, so scrolling starts only when the menu
        // plus the ad are taller than the screen.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentParams);
        scrollView.addView(contentLayout);
        // Vertical order puts the menu first and the ad slot under it.
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // A FrameLayout lets the header and buttons overlap; each child is placed only by gravity
        // and margins.
        menuContainer = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuContainer.setLayoutParams(params);
        contentLayout.addView(menuContainer);

        adContainer = new FrameLayout(this);
        FrameLayout.LayoutParams adsContainerParams = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        adContainer.setLayoutParams(adsContainerParams);
        contentLayout.addView(adContainer);

        // Must run after menuContainer is created, because it adds every button to that container.
        setupMenuButtons();

        // From API 23 the theme copy waits for the storage permission callback, or starts at once
        // when that permission is already held, because writing to external storage needs a
        // runtime grant there. Older versions get the grant at install time and start the copy at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestNextPermission();
        else
            new ThemeLoadTask().execute();

        ServiceManager.getInstance(this);
        // Asks for app-install ads only; with the second flag false, no content-ad listener is
        // registered.
        loadAds(true, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //****** THEME LOADING ******//
    ProgressDialog progressDialog;

    /**
     * onPreExecute shows a dialog only when the marker file is missing, doInBackground copies the
     * assets, and onPostExecute closes the dialog. Each permission grant can start its own
     * instance, and all instances share the activity's progressDialog field.
     */
    public class ThemeLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params){
            // Folders are created on every run, before the marker check, so the copy always has a
            // target directory.
            StoragePaths.createAppFolders();

            try{
                // The presence of this one icon marks a finished copy; if it exists, the whole
                // asset folder copy is skipped, so repeated task runs do no work.
                if(!FileUtils.exists(StoragePaths.getThemePath("theme1/icon_theme1.png"))) {
                    FileUtils.copyAssetFolder(MenuActivity.this, getAssets(), "theme", StoragePaths.getAniThemeDir());
                }
            }catch (Exception ex){
                // Failures are only logged, and onPostExecute still runs and dismisses the dialog.
                Log.d("xx", String.valueOf(ex.getMessage()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // progressDialog is null when the marker existed in onPreExecute, so no dialog was
                // shown.
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }catch (Exception ex){

            }finally {
                // Cleared in finally, so a later task instance starts without a stale dialog
                // reference.
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the same marker test as doInBackground, so the dialog appears only when a copy
            // is about to run.
            if(!FileUtils.exists(StoragePaths.getThemePath("theme1/icon_theme1.png"))) {
                // ProgressDialog.show already displays an indeterminate dialog; the title given
                // here is replaced two lines later.
                progressDialog = ProgressDialog.show(MenuActivity.this, "Sta", "", true);
                progressDialog.show();
                progressDialog.setTitle("Installing...");
            }
        }
    }
    //****** THEME LOADING DONE ******//

    //****** PERMISSION CHECKING ******//
    boolean storagePermissionGranted = false;
    /**
     * These flags, with storagePermissionGranted above, mark a permission's step as done.
     * onRequestPermissionsResult sets each one to true whether the user allowed or refused, so a
     * refused permission is not asked for again by this activity instance.
     */
    boolean cameraPermissionGranted = false;
    boolean audioPermissionGranted = false;
    boolean flashlightPermissionGranted = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted; returning here leaves the chain where
        // it stopped, with no further request.
        if(grantResults==null || grantResults.length==0){
            return;
        }

        switch (requestCode){
            // The codes 289 to 292 match the ones passed by the storage, camera, audio and
            // flashlight request methods. Any grant starts a ThemeLoadTask, and the marker check
            // inside the task skips the copy once the theme is in place.
            case 289:
                if(grantResults[0]==PackageManager.PERMISSION_GRANTED)
                    new ThemeLoadTask().execute();
                else
                    Toast.makeText(MenuActivity.this, "Storege Permission Denied", Toast.LENGTH_SHORT).show();

                // Set after a grant or a refusal alike, so the next requestNextPermission call
                // moves on to camera instead of asking for storage again.
                storagePermissionGranted = true;
                break;

            case 290:
                if(grantResults[0]==PackageManager.PERMISSION_GRANTED)
                    new ThemeLoadTask().execute();
                else
                    Toast.makeText(MenuActivity.this, "Camera Permission Denied", Toast.LENGTH_SHORT).show();

                cameraPermissionGranted = true;
                break;

            case 291:
                if(grantResults[0]==PackageManager.PERMISSION_GRANTED)
                    new ThemeLoadTask().execute();
                else
                    Toast.makeText(MenuActivity.this, "Record Audio Permission Denied", Toast.LENGTH_SHORT).show();

                audioPermissionGranted = true;
                break;

            case 292:
                if(grantResults[0]==PackageManager.PERMISSION_GRANTED)
                    new ThemeLoadTask().execute();
                else
                    Toast.makeText(MenuActivity.this, "FLASHLIGHT Permission Denied", Toast.LENGTH_SHORT).show();

                flashlightPermissionGranted = true;
                break;
            // Unknown codes go to the framework and return before requestNextPermission, so they
            // never advance the chain.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }

        // Continues with the first permission whose flag is still false.
        requestNextPermission();
    }

    /**
     * Asks for only the first permission not yet handled. The next one is requested from
     * onRequestPermissionsResult, so only one system dialog is open at a time. A permission
     * already held brings no dialog and no callback, so it is handled here as granted and the
     * chain goes on.
     */
    public void requestNextPermission() {
        if(!storagePermissionGranted) {
            // The assignment keeps the result, which is true only when storage is already held or
            // the platform is older than 23. In that case no callback will arrive, so the theme
            // task starts here. Example: storage held and camera missing gives true here, starts
            // the task, then recurses and requests camera. The 290 callback later moves on to
            // audio.
            if(storagePermissionGranted = requestStoragePermission()) {
                new ThemeLoadTask().execute();
                requestNextPermission();
            }
        }
        else if(!cameraPermissionGranted) {
            // Recursion goes at most four levels deep, one per flag, and stops at the first
            // permission that opens a dialog.
            if(cameraPermissionGranted = requestCameraPermission())
                requestNextPermission();
        }
        else if(!audioPermissionGranted) {
            if(audioPermissionGranted = requestAudioPermission())
                requestNextPermission();
        }
        else if(!flashlightPermissionGranted)
            flashlightPermissionGranted = requestFlashlightPermission();
    }

    /**
     * Returns true when the permission is already held or the platform is older than 23. Otherwise
     * it opens the system dialog and returns false; the answer arrives in
     * onRequestPermissionsResult with code 290.
     */
    public boolean requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 290);
                return false;
            }
        }
        return true;
    }
    /**
     * Same pattern as the camera request, with result code 292.
     */
    public boolean requestFlashlightPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.FLASHLIGHT)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.FLASHLIGHT}, 292);
                return false;
            }
        }
        return true;
    }
    /**
     * Same pattern, with result code 291 for audio recording.
     */
    public boolean requestAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 291);
                return false;
            }
        }
        return true;
    }
    /**
     * Same pattern, with result code 289; this is the only grant that requestNextPermission
     * follows by starting the theme copy itself.
     */
    public boolean requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 289);
                return false;
            }
        }
        return true;
    }
    //****** PERMISSION CHECKING DONE ******//

    public void setupMenuButtons(){
        //TOP IMAGE = 800 X 200

        ImageView topMenu = new ImageView(this);
        int topWidth = screenWidth;
        // Integer arithmetic multiplies before dividing, so precision is kept. Example: width 1080
        // gives 216000 / 800 = 270 pixels of header height.
        int topHeight = (int)(topWidth * 200/800);
        FrameLayout.LayoutParams topMenuParams = new FrameLayout.LayoutParams(topWidth, topHeight);
        topMenuParams.gravity = Gravity.TOP;
        topMenu.setLayoutParams(topMenuParams);
        // Glide reads the image from the APK's assets through the android_asset file URI.
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/top_menu.jpg")).into(topMenu);
        menuContainer.addView(topMenu);

        //SETTING BUTTON
        ImageView settingBtn = new ImageView(this);
        // Settings icon is 8% of the width with 2% margins from the top right corner. Example:
        // width 1080 gives an 86-pixel icon with 21-pixel margins.
        int settingBtnSize = (int)(screenWidth * 0.08d);
        FrameLayout.LayoutParams settingBtnParams = new FrameLayout.LayoutParams(settingBtnSize, settingBtnSize);
        settingBtnParams.gravity = Gravity.TOP | Gravity.RIGHT;
        settingBtnParams.rightMargin = (int)(screenWidth * 0.02d);
        settingBtnParams.topMargin = (int)(screenWidth * 0.02d);
        settingBtn.setLayoutParams(settingBtnParams);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_setting.png")).into(settingBtn);
        menuContainer.addView(settingBtn);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a fixed web page in whatever app handles ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if no app does.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10/policy/policy.html"));
                startActivity(browserIntent);
            }
        });

        //SLIDESHOW BUTTON
        ImageView slideshowButton = new ImageView(this);
        // The six buttons form a 3 x 2 grid of squares 30% of the width wide. Each one is centred
        // horizontally, and leftMargin shifts the outer columns by 32% of the width. Example:
        // width 1080 gives size 324, a centre column at x 378, a left column at x 33 and a right
        // column at x 723.
        int slideshowSize = (int) (screenWidth * 0.3d);
        FrameLayout.LayoutParams slideshowLayoutParams = new FrameLayout.LayoutParams(slideshowSize, slideshowSize);
        slideshowLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The first row starts just below the header: header height plus 1% of the screen height.
        // Example: 1080 x 1920 gives 270 + 19 = 289.
        slideshowLayoutParams.topMargin = (int)(screenWidth * 200/800) + (int)(screenHeight * 0.01d);
        slideshowLayoutParams.leftMargin = -(int)(screenWidth * 0.32d);
        slideshowButton.setLayoutParams(slideshowLayoutParams);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_slideshow.png")).into(slideshowButton);
        menuContainer.addView(slideshowButton);
        slideshowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, GalleryActivity.class);
                startActivity(intent);
            }
        });

        //CAMERA BUTTON
        ImageView camera = new ImageView(this);
        int cameraSize = (int) (screenWidth * 0.3d);
        FrameLayout.LayoutParams cameraLayoutParams = new FrameLayout.LayoutParams(cameraSize, cameraSize);
        cameraLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        cameraLayoutParams.topMargin = (int) (screenWidth * 200/800) + (int) (screenHeight * 0.01d);
        // The centre column has no horizontal margin, so it sits exactly in the middle.
        camera.setLayoutParams(cameraLayoutParams);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_camera.png")).into(camera);
        menuContainer.addView(camera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, MainRecordActivity.class);
                startActivity(intent);
            }
        });

        //STICKER BUTTON
        ImageView stickerButton = new ImageView(this);
        int stickerSize = (int) (screenWidth * 0.3d);
        FrameLayout.LayoutParams stickerButtonLayoutParams = new FrameLayout.LayoutParams(stickerSize, stickerSize);
        stickerButtonLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        stickerButtonLayoutParams.topMargin = (int) (screenWidth * 200/800) + (int) (screenHeight * 0.01d);
        stickerButtonLayoutParams.leftMargin = (int)(screenWidth * 0.32d);
        stickerButton.setLayoutParams(stickerButtonLayoutParams);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_sticker_editor.png")).into(stickerButton);
        menuContainer.addView(stickerButton);
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the first step of the pick-then-crop flow handled in onActivityResult.
                openImagePicker();
            }
        });

        //MY VIDEOS BUTTON
        ImageView myVideosButton = new ImageView(this);
        int myVideosSize = (int) (screenWidth * 0.3d);
        FrameLayout.LayoutParams myVideosLayoutParams = new FrameLayout.LayoutParams(myVideosSize, myVideosSize);
        myVideosLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The second row adds 34% of the width, which leaves a 4% gap under 30% buttons. Example:
        // 1080 x 1920 gives 270 + (int)(19.2 + 367.2) = 656. The wrap-content container then grows
        // to 656 + 324 = 980 pixels.
        myVideosLayoutParams.topMargin = (int) (screenWidth * 200/800) + (int) (screenHeight * 0.01d + screenWidth * 0.34d);
        myVideosLayoutParams.leftMargin = -(int)(screenWidth * 0.32d);
        myVideosButton.setLayoutParams(myVideosLayoutParams);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_my_video.png")).into(myVideosButton);
        menuContainer.addView(myVideosButton);
        myVideosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, MyVideoActivity.class);
                startActivity(intent);
            }
        });

        //MY PHOTOS BUTTON
        ImageView myPhotosButton = new ImageView(this);
        int myPhotosSize = (int) (screenWidth * 0.3d);
        FrameLayout.LayoutParams myPhotosLayoutParams = new FrameLayout.LayoutParams(myPhotosSize, myPhotosSize);
        myPhotosLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        myPhotosLayoutParams.topMargin = (int) (screenWidth * 200/800) + (int) (screenHeight * 0.01d + screenWidth * 0.34d);
        myPhotosButton.setLayoutParams(myPhotosLayoutParams);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_my_photo.png")).into(myPhotosButton);
        menuContainer.addView(myPhotosButton);
        myPhotosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, MyPhotoActivity.class);
                startActivity(intent);
            }
        });

        //RATE US BUTTON
        ImageView rateUsButton = new ImageView(this);
        int rateUsButtonSize = (int) (screenWidth * 0.3d);
        FrameLayout.LayoutParams rateUsButtonLayoutParams = new FrameLayout.LayoutParams(rateUsButtonSize, rateUsButtonSize);
        rateUsButtonLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        rateUsButtonLayoutParams.topMargin = (int) (screenWidth * 200/800) + (int) (screenHeight * 0.01d + screenWidth * 0.34d);
        rateUsButtonLayoutParams.leftMargin = (int)(screenWidth * 0.32d);
        rateUsButton.setLayoutParams(rateUsButtonLayoutParams);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_rate_app.png")).into(rateUsButton);
        menuContainer.addView(rateUsButton);
        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Builds the store listing address from this app's own package name.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
            }
        });
    }

    /**
     * Any app that can return an image may answer. Request code 200 is matched in
     * onActivityResult.
     */
    public void openImagePicker(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Second step: the crop screen returns here. A cancelled crop has a result code other than
        // RESULT_OK and opens nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Only the path part of the crop result is passed on, as the "link" extra, and the
                // editor is told with "final" that this image is already cropped.
                final String resultUri = result.g().getPath();
                if (resultUri != null) {
                    Intent intent = new Intent(MenuActivity.this, EditNewPhotoActivity.class);
                    intent.putExtra("link", resultUri);
                    intent.putExtra("final", true);
                    startActivity(intent);
                }
            }
        }

        // First step: the picked image's Uri goes to the cropper. Its result comes back with
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE and is handled by the branch above.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Uri resultUri = data.getData();
            CropImage.ActivityBuilder builder = CropImage.activity(resultUri);
            // Guidelines ON keeps the grid lines visible over the crop window.
            builder.setGuidelines(CropImageView.Guidelines.ON);
            builder.start(MenuActivity.this);
        }

        // Runs for every request code, after both branches.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //ADMOB NATIVE ADS
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // The video callback adds nothing beyond the default behaviour.
        VideoController vc = nativeAppInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Each asset view is registered with the ad view so the SDK knows which view shows which
        // asset.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);


        // Only one of the two views is shown: the media view when the ad has video, otherwise the
        // first of the ad's images. The other view is set to GONE so it takes no space.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            mainImageView.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
        }

        // Optional assets use INVISIBLE rather than GONE, so their space is kept and the layout
        // does not shift between ads.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Same pattern as app-install ads, with a logo and advertiser name instead of price, store and
     * rating.
     */
    private void populateContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // With no images, the image view keeps whatever the layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // The logo is optional and hidden with INVISIBLE, so its space is kept.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeContentAd);
    }

    private void loadAds(boolean unifiedAppInstall, boolean unifiedContent) {
        // With both flags false there is nothing to request, so the method shows a toast and
        // returns before building a loader.
        if (!unifiedAppInstall && !unifiedContent) {
            Toast.makeText(this, "At least one ad format must be checked to request an ad.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The ad unit comes from AppConstants; each format is registered only when its flag is
        // true.
        AdLoader.Builder builder = new AdLoader.Builder(MenuActivity.this, AppConstants.AD_UNIT_ID_NATIVE);

        if (unifiedAppInstall) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    // Inflated with no parent, then added by hand. removeAllViews first means a
                    // newer ad replaces the old one instead of stacking under it.
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install, null);
                    populateAppInstallAd(ad, adView);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });
        }
        if (unifiedContent) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd ad) {
                    NativeContentAdView adView =
                            (NativeContentAdView) getLayoutInflater()
                                    .inflate(R.layout.ad_content, null);
                    populateContentAd(ad, adView);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });
        }

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);
        // A failed load is ignored, and the ad slot stays empty.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Half a second after a load, the view scrolls to the bottom to bring the ad slot
                // into view. fullScroll uses the content height at the moment it runs.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 500);
            }
        }).build();
        // Sends a single request with default targeting.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
