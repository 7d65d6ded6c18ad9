/*
 * Shows a finished collage photo below a title bar, with share and home buttons under it and a
 * native ad at the end of a scrolling column. onCreate reads the photo location from the
 * "linksave" extra and stores the screen size in static fields. It then builds the view tree and
 * calls addTitleBar and setupPhotoAndShare, which depend on those sizes and on shareButton already
 * existing. A link containing the app folder is loaded and shared as a local file. Any other link
 * is parsed as a URI and, when shared, first copied into the collage folder. requestAd fills the
 * ad slot when an ad arrives.
 */
package com.video.anivideo.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.video.anivideo.AppConstants;
import com.video.anivideo.MenuActivity;
import com.video.anivideo.ProgressHelper;
import com.video.anivideo.R;
import com.video.anivideo.StoragePaths;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.util.List;

public class SaveActivity extends Activity {

    /**
     * Display size in pixels, read in onCreate. Every layout size below is a fraction of it; for
     * example, the title bar is screenHeight*0.08, which is 153 px on a 1920-tall screen.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Root of the inflated layout. releaseViews walks the tree from here on destroy.
     */
    FrameLayout rootLayout;
    FrameLayout topContainer;
    /**
     * Holds at most one native ad view, because each load clears it before adding.
     */
    FrameLayout adContainer;
    FrameLayout bottomBar;

    /**
     * Created in onCreate before setupPhotoAndShare, which attaches its click listener.
     */
    ImageView shareButton;
    ImageView photoView;
    ScrollView scrollView;
    LinearLayout contentLayout;
    AdView adView;
    /**
     * Location of the saved image from the "linksave" extra. It is treated as a file path when it
     * contains AppConstants.APP_FOLDER and parsed as a URI otherwise.
     */
    String saveLink;

    /**
     * Fills an inflated app-install layout from the loaded ad. Each asset view is looked up by id
     * and registered with the ad view, then its text or image is filled in. setNativeAd is called
     * last, after all views are registered.
     */
    private void populateAppInstallAd(NativeAppInstallAd nativeAppInstallAd,
                                      NativeAppInstallAdView adView) {
        // Get the video controller for the ad.
        VideoController vc = nativeAppInstallAd.getVideoController();

        // Register a callback with the video controller.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            // This callback only defers to the default handler; nothing here reacts to the video
            // ending.
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Bind the asset views.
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
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // Exactly one of these two stays visible. With video content the MediaView is registered
        // and the image view is GONE, giving up its space. Otherwise the image view shows the ad's
        // first image and the MediaView is GONE. That branch needs the image list to hold at least
        // one entry.
        MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);

        // Show the media view when the ad has video content, otherwise the first image.
        if (vc.hasVideoContent()) {

            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            mainImageView.setImageDrawable(
                    images.get(0).getDrawable());
        }

        // Optional assets are hidden when missing.
        if (nativeAppInstallAd.getPrice() == null) {
            // Missing optional assets are made INVISIBLE rather than GONE, so the layout keeps
            // their space and the other ad views don't move.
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
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Uses the same order as populateAppInstallAd for a content ad: register the views, fill them,
     * then call setNativeAd last.
     */
    private void populateContentAd(NativeContentAd nativeContentAd,
                                   NativeContentAdView adView) {
        // Bind the asset views.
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

        // Images and logo are optional.
        List<NativeAd.Image> images = nativeContentAd.getImages();

        // With an empty image list, the image view is left as inflated with no drawable set here.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Builds an AdLoader for the native ad unit with one listener per requested format. Whichever
     * ad loads is inflated, populated and swapped into adContainer. With both flags false, no
     * request is made and a toast is shown instead.
     */
    private void requestAd(boolean appInstallAds, boolean contentAds) {
        if (!appInstallAds && !contentAds) {
            Toast.makeText(this, "At least one ad format must be checked to request an ad.",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        AdLoader.Builder builder =
                new AdLoader.Builder(this, AppConstants.AD_UNIT_ID_NATIVE);

        if (appInstallAds) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                            .inflate(R.layout.ad_app_install, null);
                    populateAppInstallAd(ad, adView);
                    // Clearing first keeps the container at one ad if another load completes
                    // later.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });
        }
        if (contentAds) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                @Override
                public void onContentAdLoaded(NativeContentAd ad) {

                    NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                            .inflate(R.layout.ad_content, null);
                    populateContentAd(ad, adView);

                    adContainer.removeAllViews();
                    adContainer.addView(adView);

                }
            });
        }

        // Video options for the native ad request.
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        NativeAdOptions.Builder adOptionsBuilder =
                new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        builder.withNativeAdOptions(adOptionsBuilder.build());
        // Load failures are ignored, which leaves adContainer empty. On success the scroll view
        // jumps to the bottom, so the ad, the last child of contentLayout, comes into view.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The scroll is posted with a 500 ms delay, so it runs on a later frame instead of
                // inside the load callback.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 500);
            }
        };
        builder.withAdListener(adListener);
        // loadAd returns at once; the listeners above run when the request finishes.
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Adds a title bar at the top-left of topContainer, screenHeight*0.08 tall. It holds a back
     * button that finishes this activity and a centered title.
     */
    public void addTitleBar() {
        FrameLayout appbar = CollageViewUtils.createTopLeftFrame(SaveActivity.this, 0, 0, screenWidth, (int) (screenHeight * 0.08));
        appbar.setBackgroundColor(Color.parseColor("#e9f5f7"));
        topContainer.addView(appbar);

        ImageView backButton = new ImageView(SaveActivity.this);
        backButton.setBackgroundResource(R.drawable.back_change);
        // The back button is a square of 6.5% of the screen height, inset screenWidth/40 from the
        // left. On a 1080x1920 screen that is a 124 px square (124.8 truncated by the int cast)
        // with a 27 px inset.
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
        appbar.addView(backButton);

        TextView title = new TextView(SaveActivity.this);
        title.setText("Photo Viewer");
        // Before API 23 only the Context-taking setTextAppearance exists; from API 23 the
        // single-argument form is used.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            title.setTextAppearance(SaveActivity.this, android.R.style.TextAppearance_Large);
        } else {
            title.setTextAppearance(android.R.style.TextAppearance_Large);
        }
        title.setTextColor(Color.parseColor("#4d4d4d"));
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        title.setLayoutParams(titleParams);

        appbar.addView(title);
    }

    /**
     * Adds the photo view under the title bar and loads the image with Glide as a bitmap. When the
     * bitmap arrives, the view is resized to fit inside a screenWidth-wide square. The share
     * button gets a listener that matches where the image came from.
     */
    public void setupPhotoAndShare() {
        photoView = CollageViewUtils.createCenterImageView(SaveActivity.this, 0, (int) (screenHeight * 0.08), screenWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        topContainer.addView(photoView);
        if (saveLink.contains(AppConstants.APP_FOLDER)) {

            Glide.with(SaveActivity.this)
                    .load(Uri.fromFile(new File(saveLink))).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    ProgressHelper.dismissProgress();
                    if (resource != null) {
                        // The ratio width/height decides the fit. At 1 or more, the width is
                        // screenWidth and the height is screenWidth/ratio. For example, a
                        // 2000x1000 image on a 1080-wide screen gives ratio 2 and a 1080x540 view.
                        float ratio = (float) resource.getWidth() / (float) resource.getHeight();
                        if (ratio >= 1) {
                            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / ratio));

                            param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            // The top margin equals the title bar height, so the photo starts just
                            // below the bar.
                            param.topMargin = (int) (screenHeight * 0.08);
                            photoView.setLayoutParams(param);
                            photoView.setImageBitmap(CollageViewUtils.scaleBitmap(resource, (int) (screenWidth / ratio), screenWidth));
                        } else {
                            // Taller images use screenWidth as the height and screenWidth*ratio as
                            // the width. A 1000x2000 image gives ratio 0.5 and a 540x1080 view, so
                            // in either branch the photo fits a screenWidth square.
                            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (screenWidth * ratio), screenWidth);
                            param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            param.topMargin = (int) (screenHeight * 0.08);
                            photoView.setLayoutParams(param);

                            photoView.setImageBitmap(CollageViewUtils.scaleBitmap(resource, screenWidth, (int) (screenWidth * ratio)));

                        }
                    }
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offers the saved file through a chooser of apps that accept an image.
                    final Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");

                    share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                    share.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");

                    share.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(new File(saveLink)));
                    startActivity(Intent.createChooser(share, "Share via"));
                }
            });
        } else {
            // The progress dialog stays up until the bitmap callback below dismisses it.
            ProgressHelper.showProgress(SaveActivity.this, "Loading..", false).show();
            Glide.with(SaveActivity.this)
                    .load(Uri.parse(saveLink)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    ProgressHelper.dismissProgress();
                    if (resource != null) {
                        float ratio = (float) resource.getWidth() / (float) resource.getHeight();
                        if (ratio >= 1) {
                            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth / ratio));

                            param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            param.topMargin = (int) (screenHeight * 0.08);
                            photoView.setLayoutParams(param);
                            photoView.setImageBitmap(CollageViewUtils.scaleBitmap(resource, (int) (screenWidth / ratio), screenWidth));
                        } else {
                            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (screenWidth * ratio), screenWidth);
                            param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            param.topMargin = (int) (screenHeight * 0.08);
                            photoView.setLayoutParams(param);

                            photoView.setImageBitmap(CollageViewUtils.scaleBitmap(resource, screenWidth, (int) (screenWidth * ratio)));

                        }
                    }
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a non-file link, the image is fetched again, written into the
                    // photo-collage folder under a newly generated .jpg name, and that file is
                    // shared. Each tap writes another file.
                    ProgressHelper.showProgress(SaveActivity.this, "Save..", false).show();

                    final String fileName = FileUtils.generateFileName() + ".jpg";
                    // The shared URI is built from the same folder and file name passed to
                    // saveBitmap, so the two must stay in step.
                    final String sharedPath = StoragePaths.getPhotoCollageDir() + "/" + fileName;

                    Glide.with(SaveActivity.this).load(saveLink).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            FileUtils.saveBitmap(resource, StoragePaths.getPhotoCollageDir(), fileName);

                            ProgressHelper.dismissProgress();
                            final Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/*");

                            share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                            share.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");

                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sharedPath)));

                            startActivity(Intent.createChooser(share, "Share via"));
                        }
                    });

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and the no-title feature are set before setContentView, since
        // requestWindowFeature has to come before content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.save_activity_collage);

        rootLayout = findViewById(R.id.layoutRoot);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        // The size is read once here, and every later layout calculation in this class uses these
        // values.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        saveLink = getIntent().getStringExtra("linksave");

        // The view tree is a ScrollView holding a vertical LinearLayout. Its children are
        // topContainer (title, photo, buttons) followed by adContainer, so the ad sits below the
        // photo and is reached by scrolling.
        scrollView = new ScrollView(SaveActivity.this);
        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        scrollView.setLayoutParams(scrollViewParams);
        rootLayout.addView(scrollView);

        contentLayout = new LinearLayout(SaveActivity.this);
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        scrollView.addView(contentLayout);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        topContainer = new FrameLayout(SaveActivity.this);
        FrameLayout.LayoutParams topContainerParams = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        topContainer.setLayoutParams(topContainerParams);
        contentLayout.addView(topContainer);

        adContainer = new FrameLayout(SaveActivity.this);
        FrameLayout.LayoutParams adContainerParams = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        adContainer.setLayoutParams(adContainerParams);
        contentLayout.addView(adContainer);

        // The bar's top is screenHeight*0.08 + screenWidth: the title bar height plus the square
        // photo area, so it sits right below the largest photo. Its height is 12% of the screen
        // height.
        bottomBar = CollageViewUtils.createTopLeftFrame(SaveActivity.this, 0, (int) (screenHeight * 0.08 + screenWidth), screenWidth, (int) (screenHeight * 0.12));
        bottomBar.setBackgroundColor(Color.parseColor("#e9f3f4"));

        // The share and home buttons are squares of 10% of the screen height. They are passed
        // opposite horizontal offsets of +0.2 and -0.2 of the screen width.
        shareButton = CollageViewUtils.createCenterImageView(SaveActivity.this, (int) (screenWidth * 0.2), 0, (int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
        shareButton.setImageResource(R.drawable.icon_share_change);
        bottomBar.addView(shareButton);


        // shareButton must exist before setupPhotoAndShare, which sets its listener. bottomBar is
        // added to topContainer after the photo view, so it draws above it.
        addTitleBar();
        setupPhotoAndShare();

        topContainer.addView(bottomBar);

        ImageView homeButton = CollageViewUtils.createCenterImageView(SaveActivity.this, -(int) (screenWidth * 0.2), 0, (int) (screenHeight * 0.1), (int) (screenHeight * 0.1));
        homeButton.setImageResource(R.drawable.icon_home);
        bottomBar.addView(homeButton);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SaveActivity.this, MenuActivity.class);
                // NEW_TASK together with CLEAR_TASK starts the menu in a fresh task and removes
                // this activity and everything under it from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // Only app-install ads are requested.
        requestAd(true, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and releases drawables across the whole tree under
        // rootLayout.
        releaseViews(rootLayout);
    }

    /**
     * Walks the view tree depth-first. It clears each background drawable's callback and each
     * ImageView's drawable so the views stop holding them, then empties each ViewGroup. An
     * AdapterView returns before its children are visited, since AdapterView does not support
     * removeAllViews.
     */
    protected void releaseViews(View v) {
        if (v != null) {
            if (v.getBackground() != null) v.getBackground().setCallback(null);
            if (v instanceof ImageView) ((ImageView) v).setImageDrawable(null);
            if (v instanceof ViewGroup) {
                if (v instanceof AdapterView<?>) return;
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                    releaseViews(((ViewGroup) v).getChildAt(i));
                if (v instanceof AbsSpinner) return;
                if (v instanceof AbsListView) return;
                ((ViewGroup) v).removeAllViews();
            }
        }
    }

    @Override
    protected void onPause() {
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
}
