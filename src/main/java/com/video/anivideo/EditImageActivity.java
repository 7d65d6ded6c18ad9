/*
 * Edits one picture, given by the "link" extra, on a square canvas as wide as the screen, and
 * saves the composed canvas as a JPEG. onCreate builds the views in a fixed order: first the
 * canvas, then the top bar and transform panel, then the photo load. Only when the load succeeds
 * does it build the toolbar with its colour, background and bokeh panels, because the blur tile
 * reads the loaded bitmap. Taps on tiles change the layers inside canvasLayout: photoLayout's
 * background or blur view, the rotated or flipped photo view, and a translucent bgLayout drawn on
 * top. Saving captures canvasLayout, writes it off the UI thread in SaveTask, and returns the new
 * and old paths to the caller.
 */
package com.video.anivideo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import com.video.anivideo.collagephoto.TouchTransformView;
import com.video.anivideo.widget.BitmapScaler;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EditImageActivity extends Activity {

    /**
     * Display size, read once in onCreate. The canvas is a screenWidth square, and most bars and
     * tiles are sized as fractions of screenHeight.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Container from the layout file that receives the canvas and every bar and panel.
     */
    public FrameLayout rootLayout;
    /**
     * Square holding photoLayout, then bgLayout, then overlayLayout; later children draw on top.
     * This whole square is what gets passed to captureView on save.
     */
    public FrameLayout canvasLayout;
    /**
     * Holds the blur view at index 0, behind the movable photo view. Its own background takes the
     * solid colours and the background-panel images.
     */
    public FrameLayout photoLayout;
    public FrameLayout topBar;
    /**
     * Decoded source picture after fit or fill scaling. The photo view shows a shadowed copy of
     * it.
     */
    public Bitmap originalBitmap;
    /**
     * Small copy of originalBitmap, made once in addBlurItem and fed to every blur, so blurring
     * never runs on the full picture.
     */
    public Bitmap scaledBitmap;
    /**
     * Overlay above the photo; the bokeh and icon tiles set its background and make it
     * translucent.
     */
    public FrameLayout bgLayout;
    public FrameLayout overlayLayout;
    public FrameLayout toolBar;
    FrameLayout bokehPanel;
    /**
     * Backs bgLayout's background and is recycled before each replacement by a bokeh or icon tile.
     */
    public Bitmap bgBitmap;
    public Bitmap thumbBitmap;
    /**
     * Backs photoLayout's background when a tile of the background panel is chosen.
     */
    public Bitmap bokehBitmap;
    /**
     * Backs blurView's background. It is recycled when a new blur, a colour swatch or onDestroy
     * replaces or releases it.
     */
    public Bitmap blurBitmap;
    /**
     * Scroll rows that hold the background tiles and the bokeh tiles.
     */
    static LinearLayout backgroundLayout;
    static LinearLayout bokehLayout;
    LinearLayout colorLayout;
    ImageView saveButton;
    ImageView backButton;
    FrameLayout transformPanel;
    FrameLayout backgroundPanel;
    FrameLayout colorPanel;
    /**
     * Path from the "link" extra. It names the saved file and is returned as "linkold".
     */
    String imagePath;
    // The picture shown; a tap on the photo may replace it, while imagePath stays the one opened.
    String sourcePath;
    /**
     * Set true after a successful save in SaveTask.
     */
    static boolean imageSaved;
    /**
     * Current photo view. Each reload creates a new one instead of reusing it, so callers remove
     * the old one from photoLayout first.
     */
    TouchTransformView collageView;
    ImageView blurView;
    /**
     * Blur button state, from 0 to 4. onCreate leaves it at 2 after showing the starting blur.
     */
    int blurLevel = 0;

    /**
     * Returns a power-of-two sample size for decoding. It keeps doubling while both
     * half-dimensions divided by the sample still exceed the target (reqWidth by reqHeight).
     * For example, a 4000x3000 image with a 1080x1080 target gives half-dimensions
     * 2000 and 1500. The loop passes at sample 1 (both exceed 1080) and stops at sample 2 (1000 is
     * not over 1080), so it returns 2 and decodes at 2000x1500. An image already within the target
     * returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Both halves must still exceed the target, so the sample never takes either side
            // below the target. For 2160x2160 against 1080, the half is 1080, which is not over
            // 1080, so the sample stays 1.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes an asset downsampled by a power of two so that neither side falls below minSize. It
     * returns null when the asset cannot be opened or read.
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath, int minSize) {
        InputStream boundsStream;
        BitmapFactory.Options options;
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        try {
            // The first open reads only the bounds and consumes the stream, so the asset is opened
            // again below for the real decode.
            boundsStream = assetManager.open(assetPath);
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;
            // Doubles the sample only while both halved sides stay at least minSize. For example,
            // 4000x3000 with minSize=918 goes to 2000x1500 at sample 2, then stops because 750 < 918.
            // The result is sample 2.
            while (width / 2 >= minSize && height / 2 >= minSize) {
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }
            InputStream stream = assetManager.open(assetPath);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = inSampleSize;
            return BitmapFactory.decodeStream(stream, null, decodeOptions);
        } catch (IOException e) {


        }
        return bitmap;
    }

    /**
     * Decodes a drawable resource in two passes. A bounds-only pass fills outWidth and outHeight,
     * calculateInSampleSize picks the power-of-two sample for reqWidth by reqHeight, and the
     * second pass decodes at that sample. The same Options object is reused, so inJustDecodeBounds
     * must be switched off before the real decode; while it is on, decoding returns no bitmap.
     */
    public static Bitmap decodeResourceScaled(Resources resources, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    /**
     * Returns a new bitmap 96 px wider and taller than the input, with a black blurred silhouette
     * of the input's alpha beneath the input, which is drawn at the top-left corner. Any exception
     * while building it returns the input itself, so callers always get a bitmap back. The input
     * is not recycled here.
     */
    public Bitmap makeShadowBitmap(Bitmap bitmap) {
        Bitmap result;
        try {
            Bitmap shadowBitmap = Bitmap.createBitmap(bitmap.getWidth() + 96, bitmap.getHeight() + 96, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shadowBitmap);
            // Starts the new bitmap fully transparent, so only the shadow and the picture show.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            Paint paint = new Paint();
            // A 15 px normal blur on the alpha mask spreads the silhouette's edges into a soft
            // shadow.
            paint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.NORMAL));
            int[] offset = new int[2];
            // extractAlpha fills offset with where the blurred mask starts relative to
            // the source. This is normally negative because the blur spreads outward. Shifting it
            // a further 5 px up and left places the shadow.
            Bitmap alphaMask = bitmap.extractAlpha(paint, offset);
            Paint shadowPaint = new Paint();
            shadowPaint.setColor(Color.BLACK);
            canvas.drawBitmap(alphaMask, offset[0] - 5, offset[1] - 5, shadowPaint);
            // The mask is needed only for that one draw, so it is recycled at once; the picture is
            // then drawn over the shadow.
            alphaMask.recycle();
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            result = shadowBitmap;
        } catch (Exception unused) {
            result = bitmap;
        }

        return result;
    }

    /**
     * Wraps text in a span that makes the whole string bold; used for the exit dialog's title and
     * buttons.
     */
    public SpannableString boldText(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), 0);
        return spannableString;
    }

    /**
     * Builds the hidden background panel in the same rectangle as the other three panels, directly
     * under the canvas. Its y of screenWidth + 0.08 of screenHeight is the canvas top plus the
     * canvas height. The scroll row gets the blur tile first, then 30 asset tiles,
     * background/bk1.jpg to bk30.jpg. Because it calls addBlurItem, originalBitmap must already be
     * loaded.
     */
    public void setupBackgroundPanel() {
        backgroundPanel = FileUtils.createScrollFrame(this, 0, screenWidth + ((int) (((double) screenHeight) * 0.08d)) ,screenWidth,(int) (((double) screenHeight) * 0.15d));
        backgroundPanel.setVisibility(View.INVISIBLE);
        rootLayout.addView(backgroundPanel);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        backgroundLayout = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (((double) screenHeight) * 0.15d));
        layoutParams.gravity = Gravity.LEFT;
        backgroundLayout.setLayoutParams(layoutParams);
        horizontalScrollView.addView(backgroundLayout);
        backgroundPanel.addView(horizontalScrollView);
        addBlurItem(backgroundLayout);
        for (int i = 1; i <= 30; i++) {
            addAssetItem(backgroundLayout, "background/bk" + i + ".jpg");
        }
    }

    /**
     * Walks a view tree depth first, dropping background callbacks and ImageView drawables so the
     * views stop holding their images. A ViewGroup's children are visited before removeAllViews,
     * so the index loop runs over a stable child list. AdapterView subclasses are skipped
     * entirely, because AdapterView does not support removeAllViews.
     */
    protected void recycleViews(View view) {
        ViewGroup viewGroup;
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
            if (view instanceof ViewGroup) {
                if (!(view instanceof AdapterView)) {
                    int i = 0;
                    while (true) {
                        viewGroup = (ViewGroup) view;
                        if (i >= viewGroup.getChildCount()) {
                            break;
                        }
                        recycleViews(viewGroup.getChildAt(i));
                        i++;
                    }
                    if (!(view instanceof AbsSpinner) && !(view instanceof AbsListView)) {
                        viewGroup.removeAllViews();
                    }
                }
            }
        }
    }

    /**
     * Adds the blur tile as the first item of the background row, computes scaledBitmap from
     * originalBitmap, and creates blurView, a screenWidth square that later holds the blurred
     * picture at index 0 of photoLayout. The ratio is width over height, and the resize call gets
     * 300 divided by that ratio, then 300. For example, a 1080x540 bitmap gives ratio 2 and
     * arguments 150 and 300. It reads originalBitmap, so it needs a loaded picture.
     */
    public void addBlurItem(LinearLayout linearLayout) {
        FrameLayout frameLayout = FileUtils.createFrameLayout(this, 0, 0, (int) (((double) screenHeight) * 0.15d), (int) (((double) screenHeight) * 0.15d));
        Button button = FileUtils.createButton(this, 0, 0, (int) (((double) screenHeight) * 0.15d), (int) (((double) screenHeight) * 0.15d));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.15d), (int) (((double) screenHeight) * 0.15d));
        layoutParams.gravity = Gravity.CENTER;
        button.setBackgroundResource(R.drawable.icon_blur2);
        frameLayout.addView(button);
        linearLayout.addView(frameLayout);

        float width=  (float) (originalBitmap.getWidth());
        float height=  (float) (originalBitmap.getHeight());
          width=width/height;
        scaledBitmap = FileUtils.resizeBitmap(originalBitmap, (int) ((float)300 / width), 300);


        // blurView stays detached here; onCreate or a tap on this tile adds it to photoLayout.
        blurView = FileUtils.createImageView(this, 0, 0, screenWidth, screenWidth);


        // Each tap moves to the next blur strength; after the strongest one the icon resets
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                    if (blurView != null) {
                        // blurView is taken out first because adding a view that already has a
                        // parent throws. Each branch below adds it back at index 0, behind the
                        // photo view.
                        photoLayout.removeView(blurView);
                    }


                    // Clears any background image or colour so the blur is what shows behind the
                    // photo. The drawable on blurView is detached before its bitmap is recycled.
                    photoLayout.setBackgroundResource(0);
                    blurView.setBackground(null);


                    recycleBitmap(blurBitmap);
                // Each blur is drawn on the small scaledBitmap and then scaled up to side x side,
                // where side is screenWidth capped at 1080.
                int side = screenWidth;
                if (side > 1080) {
                    side = 1080;
                }
                // Radii go 5, 10, 15 and 25 at levels 0 to 3, and each tap advances the level by
                // one.
                if (blurLevel == 0) {
                        blurBitmap = BitmapScaler.blurBitmap(scaledBitmap, 5);

                        blurBitmap = BitmapScaler.scaleBitmap(blurBitmap, side, side);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), blurBitmap);
                        blurView.setBackground(bitmapDrawable);
                        photoLayout.addView(blurView, 0);
                        button.setBackgroundResource(R.drawable.icon_blur1);
                        blurLevel = 1;
                    } else if (blurLevel == 1) {
                        blurBitmap = BitmapScaler.blurBitmap(scaledBitmap, 10);

                        blurBitmap = BitmapScaler.scaleBitmap(blurBitmap, side, side);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), blurBitmap);
                        blurView.setBackground(bitmapDrawable);
                        photoLayout.addView(blurView, 0);
                        button.setBackgroundResource(R.drawable.icon_blur2);
                        blurLevel = 2;
                    } else if (blurLevel == 2) {
                        blurBitmap = BitmapScaler.blurBitmap(scaledBitmap, 15);
                        blurBitmap = BitmapScaler.scaleBitmap(blurBitmap, side, side);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), blurBitmap);
                        blurView.setBackground(bitmapDrawable);
                        photoLayout.addView(blurView, 0);
                        button.setBackgroundResource(R.drawable.icon_blur3);
                        blurLevel = 3;
                    } else if (blurLevel == 3) {
                        blurBitmap = BitmapScaler.blurBitmap(scaledBitmap, 25);
                        blurBitmap = BitmapScaler.scaleBitmap(blurBitmap, side, side);
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), blurBitmap);
                        blurView.setBackground(bitmapDrawable);
                        photoLayout.addView(blurView, 0);
                        button.setBackgroundResource(R.drawable.icon_blur4);
                        blurLevel = 4;
                    } else if (blurLevel == 4) {
                        button.setBackgroundResource(R.drawable.icon_blur);
                        blurLevel = 0;
                    }

            }
        });
    }

    /**
     * Adds a tile that decodes drawable resource resId into bgLayout. With resId == 0, the tile shows the
     * icon_none image but its click still decodes resource 0.
     */
    public void addIconItem(LinearLayout linearLayout, int resId) {
        FrameLayout frameLayout = FileUtils.createFrameLayout(this, 0, 0, (int) (((double) screenHeight) * 0.15d), (int) (((double) screenHeight) * 0.15d));
        Button button = FileUtils.createButton(this, 0, 0, (int) (((double) screenHeight) * 0.15d), (int) (((double) screenHeight) * 0.15d));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.15d), (int) (((double) screenHeight) * 0.15d));
        layoutParams.gravity = Gravity.CENTER;
        if (resId == 0) {
            button.setBackgroundResource(R.drawable.icon_none);
        } else {
            button.setBackgroundResource(resId);
        }
        frameLayout.addView(button);
        linearLayout.addView(frameLayout);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The old drawable is detached from bgLayout before its bitmap is recycled, so the
                // layout does not keep drawing a bitmap that is being recycled.
                bgLayout.setBackground(null);
                recycleBitmap(bgBitmap);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), resId, options);
                int side = screenWidth;
                if (side > 1080) {
                    side = 1080;
                }
                // Decoded with the power-of-two sampling against a side x side target, so a large
                // resource is never loaded at full size.
                bgBitmap = decodeResourceScaled(getResources(), resId, side, side);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bgBitmap);
                bgLayout.setBackground(bitmapDrawable);
                // bgLayout sits above the photo, so at 0.2 alpha the picture stays visible through
                // it; the bokeh tiles use 0.3.
                bgLayout.setAlpha(0.2f);
                // Every edit shows the save button again.
                saveButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adds a background-panel tile. Glide loads the thumbnail from the asset URI, and a click
     * decodes the same asset as photoLayout's background. Before that, the click removes the blur
     * view and recycles the previous bokehBitmap.
     */
    public void addAssetItem(LinearLayout linearLayout, String str) {
        FrameLayout frameLayout = FileUtils.createFrameLayout(this, 0, 0, (int) (((double) screenHeight) * 0.15d), (int) (((double) screenHeight) * 0.15d));
        ImageView createImageView = FileUtils.createImageView(this, 0, 0, (int) (((double) screenHeight) * 0.15d), (int) (((double) screenHeight) * 0.15d));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.15d), (int) (((double) screenHeight) * 0.15d));
        layoutParams.gravity = Gravity.CENTER;
        Glide.with(this).load(Uri.parse("file:///android_asset/" + str)).into(createImageView);
        frameLayout.addView(createImageView);
        linearLayout.addView(frameLayout);
        createImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (blurView != null) {
                    photoLayout.removeView(blurView);
                }
                photoLayout.setBackground(null);
                recycleBitmap(bokehBitmap);
                int side = screenWidth;
                if (side > 1080) {
                    side = 1080;
                }
                // Asset backgrounds are decoded to no smaller than 85% of the capped width, for
                // example 918 px when side is 1080.
                bokehBitmap = loadAssetBitmap(EditImageActivity.this, str, (int) (side * 0.85d));
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bokehBitmap);
                photoLayout.setBackground(bitmapDrawable);
                saveButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads imagePath into the photo view. Mode 1 passes the bitmap through fitBitmap and mode 2
     * through scaleBitmap, both against side x side. Any other value leaves the sampled decode as it is.
     * On failure it shows a toast, finishes the activity and returns false.
     */
    public boolean loadSourceImage(int mode) {
        int side = screenWidth;
        if (side > 1080) {
            side = 1080;
        }
                // The previous picture is released before decoding. Callers also remove the old
                // collageView, because a successful load adds a new one.
                FileUtils.releaseBitmap(originalBitmap);

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            File file = new File(sourcePath);
            options.inJustDecodeBounds = true;
            FileInputStream fileInputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(fileInputStream, null, options);
            // The aspect ratio comes from the first pass and sets the requested width. For
            // example, with side=1080 a 4:3 photo asks for 1440x1080.
            float aspectRatio = ((float) options.outWidth) / ((float) options.outHeight);
            fileInputStream.close();
            FileInputStream fileInputStream2 = new FileInputStream(file);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // For a 4000x3000 file at side 1080, the target is 1440x1080. The halves, 2000 and
            // 1500, both exceed it, so the sample is 2 and the decode is 2000x1500 before fit or
            // fill.
            options2.inSampleSize = calculateInSampleSize(options, (int) (side * aspectRatio), side);
            originalBitmap = BitmapFactory.decodeStream(fileInputStream2, null, options2);
            fileInputStream2.close();
        } catch (Exception unused) {
            unused.printStackTrace();
        }


        // A null or zero-width bitmap skips to the toast, which ends the activity.
        if (!(originalBitmap == null || originalBitmap.getWidth() == 0)) {
            if (mode == 1) {
                originalBitmap = BitmapScaler.fitBitmap(originalBitmap, side, side);
            }
            if (mode == 2) {
                originalBitmap = BitmapScaler.scaleBitmap(originalBitmap, side, side);
            }

            if (originalBitmap != null && originalBitmap != null && originalBitmap.getWidth() != 0) {
                Bitmap bitmap = originalBitmap;
                if (bitmap != null) {
                    // The view gets the shadowed copy, while originalBitmap keeps the plain
                    // picture.
                    collageView = new TouchTransformView(this, makeShadowBitmap(bitmap));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.leftMargin = 48;
                    layoutParams.topMargin = 48;
                    photoLayout.addView(collageView);
                    // The width is forced to screenWidth after the view is added, so it spans the
                    // square photo area.
                    collageView.getLayoutParams().width = screenWidth;
                    return true;
                }
            }
        }
        Toast.makeText(this, "Format don't support!", Toast.LENGTH_SHORT).show();
        finish();
        return false;
    }

    /**
     * Builds the bottom toolbar at screenWidth + 0.23 of screenHeight, which is the canvas bottom
     * plus the 0.15 panel height. Its four buttons, from left to right transform, colour,
     * background and bokeh, each toggle their panel. The colour, background and bokeh panels are
     * built at the end, so the transform panel must already exist from onCreate.
     */
    public void setupToolbar() {
        toolBar = FileUtils.createScrollFrame(this, 0, screenWidth + ((int) (((double) screenHeight) * 0.23d)) ,screenWidth,(int) (((double) screenHeight) * 0.15d));
        rootLayout.addView(toolBar);
        ImageView toolButton = new ImageView(this);
        toolButton.setBackgroundResource(R.drawable.icon_tool);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.1d), (int) (((double) screenHeight) * 0.1d));
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = (int) (((double) screenWidth) * 0.03d);
        toolButton.setLayoutParams(layoutParams);
        toolBar.addView(toolButton);

        ImageView imageViewColor = new ImageView(this);
        imageViewColor.setBackgroundResource(R.drawable.icon_color);
        FrameLayout.LayoutParams layoutParamsColor = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.1d), (int) (((double) screenHeight) * 0.1d));
        layoutParamsColor.gravity = Gravity.CENTER;
        // Both middle icons are centred and then pushed 0.12 of screenWidth to either side by the
        // left margin, which is negative for the colour icon.
        layoutParamsColor.leftMargin = (int) (-((double) screenWidth) * 0.12);
        imageViewColor.setLayoutParams(layoutParamsColor);

        ImageView imageViewBackground = new ImageView(this);
        imageViewBackground.setBackgroundResource(R.drawable.icon_background);
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.1d), (int) (((double) screenHeight) * 0.1d));
        backgroundParams.gravity = Gravity.CENTER;
        backgroundParams.leftMargin = (int) (((double) screenWidth) * 0.12);
        imageViewBackground.setLayoutParams(backgroundParams);
        toolBar.addView(imageViewColor);
        toolBar.addView(imageViewBackground);

        ImageView bokehButton = new ImageView(this);
        bokehButton.setBackgroundResource(R.drawable.icon_fliter);
        FrameLayout.LayoutParams bokehParams = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.1d), (int) (((double) screenHeight) * 0.1d));
        bokehParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        bokehParams.rightMargin = (int) (((double) screenWidth) * 0.03d);
        bokehButton.setLayoutParams(bokehParams);

        // A green square added with alpha 0, so it is not visible.
        FrameLayout tag = FileUtils.createFrameLayout(this, (int) (((double) screenWidth) * 0.19d), 0, (int) (((double) screenHeight) * 0.07d), (int) (((double) screenHeight) * 0.07d));
        tag.setBackgroundColor(Color.parseColor("#1fb360"));
        tag.setAlpha(0.0f);
        toolBar.addView(tag);

        toolBar.addView(bokehButton);




        // Each toggle hides its own panel when that panel is visible. Otherwise it shows its panel
        // and hides the other three. Since only the transform panel is visible at the start, at
        // most one panel shows at a time.
        toolButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FrameLayout hiddenPanel;
                if (transformPanel.getVisibility() == View.VISIBLE) {
                    hiddenPanel = transformPanel;
                } else {
                    transformPanel.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.INVISIBLE);
                    backgroundPanel.setVisibility(View.INVISIBLE);
                    hiddenPanel = bokehPanel;
                }
                // hiddenPanel is the panel itself when it was open; otherwise it is bokehPanel,
                // the third panel to close.
                hiddenPanel.setVisibility(View.INVISIBLE);
            }
        });

        imageViewColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FrameLayout hiddenPanel;
                if (colorPanel.getVisibility() == View.VISIBLE) {
                    hiddenPanel = colorPanel;
                } else {
                    colorPanel.setVisibility(View.VISIBLE);
                    backgroundPanel.setVisibility(View.INVISIBLE);
                    transformPanel.setVisibility(View.INVISIBLE);
                    hiddenPanel = bokehPanel;
                }
                hiddenPanel.setVisibility(View.INVISIBLE);
            }
        });
        imageViewBackground.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FrameLayout hiddenPanel;
                if (backgroundPanel.getVisibility() == View.VISIBLE) {
                    hiddenPanel = backgroundPanel;
                } else {
                    backgroundPanel.setVisibility(View.VISIBLE);
                    colorPanel.setVisibility(View.INVISIBLE);
                    bokehPanel.setVisibility(View.INVISIBLE);
                    transformPanel.setVisibility(View.INVISIBLE);
                    hiddenPanel = bokehPanel;
                }
                hiddenPanel.setVisibility(View.INVISIBLE);
            }
        });
        bokehButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FrameLayout hiddenPanel;
                if (bokehPanel.getVisibility() == View.VISIBLE) {
                    hiddenPanel = bokehPanel;
                } else {
                    bokehPanel.setVisibility(View.VISIBLE);
                    backgroundPanel.setVisibility(View.INVISIBLE);
                    transformPanel.setVisibility(View.INVISIBLE);
                    // Here colorPanel is the third panel closed, since bokehPanel is the one being
                    // shown.
                    hiddenPanel = colorPanel;
                }
                hiddenPanel.setVisibility(View.INVISIBLE);
            }
        });

        // All four panels occupy the same rectangle, so the listeners above switch between them
        // only through visibility.
        setupColorPanel();
        setupBackgroundPanel();
        setupBokehPanel();

    }

    /**
     * Recycles a bitmap unless it is null or already recycled, and swallows any exception. Callers
     * can therefore pass any bitmap field at any time.
     */
    public void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }


    /**
     * Adds a solid colour swatch to the colour row. A click drops the blur view and its bitmap,
     * clears photoLayout's background and paints it with the colour.
     */
    public void addColorItem(LinearLayout ll, final int color) {

        Button button = FileUtils.createButton(this, 0, 0, (int) (((double) screenHeight) * 0.05), (int) (((double) screenHeight) * 0.15));
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.05), (int) (((double) screenHeight) * 0.1));
        buttonParams.gravity = Gravity.CENTER;
        button.setBackgroundColor(color);
        ll.addView(button);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (blurView != null) {
                    photoLayout.removeView(blurView);
                }
                // Clearing the background resource also drops any background image chosen earlier,
                // before the colour is set.
                photoLayout.setBackgroundResource(0);
                blurView.setBackground(null);
                recycleBitmap(blurBitmap);
                photoLayout.setBackgroundColor(color);
                saveButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adds a bokeh tile. Glide shows the asset thumbnail, and a click decodes the asset, no
     * smaller than 85% of the capped width, into bgLayout at 0.3 alpha. bgBitmap is shared with
     * the icon tiles, so whichever tile was chosen last owns it, and the previous bitmap is
     * recycled first.
     */
    public void addBokehItem(LinearLayout layout, final String path) {
        FrameLayout frameLayout = FileUtils.createFrameLayout(this, 0, 0, (int) (((double) screenHeight) * 0.15d), (int) (((double) screenHeight) * 0.15d));
        ImageView imgBbi = FileUtils.createImageView(this, 0, 0, (int) (((double) screenHeight) * 0.15d), (int) (((double) screenHeight) * 0.15d));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.1d), (int) (((double) screenHeight) * 0.1d));
        layoutParams.gravity = Gravity.CENTER;
        Glide.with(this).load(Uri.parse("file:///android_asset/" + path)).into(imgBbi);
        frameLayout.addView(imgBbi);
        layout.addView(frameLayout);
        imgBbi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                bgLayout.setBackground(null);
                recycleBitmap(bgBitmap);
                int side = screenWidth;
                if (side > 1080) {
                    side = 1080;
                }
                bgBitmap = loadAssetBitmap(EditImageActivity.this, path, (int) (side * 0.85d));
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bgBitmap);
                bgLayout.setBackground(bitmapDrawable);
                bgLayout.setAlpha(0.3f);
                saveButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Tells the media scanner about a saved file. From KITKAT on, it broadcasts a scan of that one
     * file and returns. Earlier versions get a MEDIA_MOUNTED broadcast for the whole external
     * storage root.
     */
    public void scanMediaFile(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(path)));
            sendBroadcast(intent);
            return;
        }
        sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    /**
     * Writes bitmap as a JPEG into the app's temp image folder and returns its path, or an empty
     * string on failure, which SaveTask reads as not saved. The output name is the input file's
     * name with every "basic" removed, so basic12.jpg becomes 12.jpg. A temp file with the
     * unchanged name is deleted first. It runs on SaveTask's background thread and releases the
     * bitmap after a successful write.
     */
    public String saveBitmap(Bitmap bitmap) {
        StoragePaths.createAppFolders();
        File inputFile = new File(imagePath);
        String tempPath = StoragePaths.getImageTempPath(inputFile.getName());
        File tempFile = new File(tempPath);
        FileUtils.deleteFile(tempFile);

        String outputName = inputFile.getName().replace("basic", "");
         tempPath = StoragePaths.getImageTempPath(outputName);
          tempFile = new File(tempPath);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            // Quality 100 is the highest JPEG setting; JPEG stores no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            scanMediaFile(tempFile.toString());
            FileUtils.releaseBitmap(bitmap);
            return tempFile.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds the hidden grey colour panel in the shared panel rectangle and fills its scroll row
     * with swatches, added by addColorItem from left to right in the order listed.
     */
    public void setupColorPanel() {
        colorPanel = FileUtils.createScrollFrame(this, 0, screenWidth + ((int) (((double) screenHeight) * 0.08d)) ,screenWidth,(int) (((double) screenHeight) * 0.15d));
        colorPanel.setVisibility(View.INVISIBLE);
        colorPanel.setBackgroundColor(Color.parseColor("#b0b0b0"));
        rootLayout.addView(colorPanel);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        colorLayout = new LinearLayout(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (((double) screenHeight) * 0.15d));
        layoutParams.gravity = Gravity.LEFT;
        colorLayout.setLayoutParams(layoutParams);
        horizontalScrollView.addView(colorLayout);
        colorPanel.addView(horizontalScrollView);

                addColorItem(colorLayout,Color.parseColor("#000000"));
                addColorItem(colorLayout,Color.parseColor("#1A1A1A"));
                addColorItem(colorLayout,Color.parseColor("#333333"));
                addColorItem(colorLayout,Color.parseColor("#4C4C4C"));
                addColorItem(colorLayout,Color.parseColor("#666666"));
                addColorItem(colorLayout,Color.parseColor("#808080"));
                addColorItem(colorLayout,Color.parseColor("#999999"));
                addColorItem(colorLayout,Color.parseColor("#B2B2B2"));
                addColorItem(colorLayout,Color.parseColor("#CCCCCC"));
                addColorItem(colorLayout,Color.parseColor("#E6E6E6"));
                addColorItem(colorLayout,Color.parseColor("#ffffff"));
                addColorItem(colorLayout,Color.parseColor("#FFE6F0"));
                addColorItem(colorLayout,Color.parseColor("#FFCCE0"));
                addColorItem(colorLayout,Color.parseColor("#FFB2D1"));
                addColorItem(colorLayout,Color.parseColor("#FF99C2"));
                addColorItem(colorLayout,Color.parseColor("#FF80B2"));
                addColorItem(colorLayout,Color.parseColor("#FF66A3"));
                addColorItem(colorLayout,Color.parseColor("#FF4D94"));
                addColorItem(colorLayout,Color.parseColor("#FF3385"));
                addColorItem(colorLayout,Color.parseColor("#FF9966"));
                addColorItem(colorLayout,Color.parseColor("#FF9966"));
                addColorItem(colorLayout,Color.parseColor("#FFA375"));

                addColorItem(colorLayout,Color.parseColor("#FFAD85"));
                addColorItem(colorLayout,Color.parseColor("#FFB894"));
                addColorItem(colorLayout,Color.parseColor("#FFC2A3"));
                addColorItem(colorLayout,Color.parseColor("#FFCCB2"));
                addColorItem(colorLayout,Color.parseColor("#FFD6C2"));
                addColorItem(colorLayout,Color.parseColor("#FFE0D1"));
                addColorItem(colorLayout,Color.parseColor("#FFEBE0"));
                addColorItem(colorLayout,Color.parseColor("#FFF5F0"));
                addColorItem(colorLayout,Color.parseColor("#0099CC"));
                addColorItem(colorLayout,Color.parseColor("#19A3D1"));
                addColorItem(colorLayout,Color.parseColor("#33ADD6"));
                addColorItem(colorLayout,Color.parseColor("#4DB8DB"));
                addColorItem(colorLayout,Color.parseColor("#66C2E0"));
                addColorItem(colorLayout,Color.parseColor("#80CCE6"));
                addColorItem(colorLayout,Color.parseColor("#99D6EB"));
                addColorItem(colorLayout,Color.parseColor("#B2E0F0"));
                addColorItem(colorLayout,Color.parseColor("#CCEBF5"));
                addColorItem(colorLayout,Color.parseColor("#E6F5FA"));
                addColorItem(colorLayout,Color.parseColor("#009999"));
                addColorItem(colorLayout,Color.parseColor("#19A3A3"));
                addColorItem(colorLayout,Color.parseColor("#33ADAD"));
                addColorItem(colorLayout,Color.parseColor("#4DB8B8"));
                addColorItem(colorLayout,Color.parseColor("#66C2C2"));
                addColorItem(colorLayout,Color.parseColor("#80CCCC"));
                addColorItem(colorLayout,Color.parseColor("#99D6D6"));
                addColorItem(colorLayout,Color.parseColor("#B2E0E0"));
                addColorItem(colorLayout,Color.parseColor("#CCEBEB"));
                addColorItem(colorLayout,Color.parseColor("#E6F5F5"));




    }

    /**
     * Builds the square canvas and its three layers, each a screenWidth square. photoLayout starts
     * white, and bgLayout and overlayLayout are added after it, so they draw over the photo.
     */
    public void setupCanvas() {
        canvasLayout = FileUtils.createFrameLayout(this, 0, 0, screenWidth, screenWidth);
        rootLayout.addView(canvasLayout);

        photoLayout = FileUtils.createFrameLayout(this, 0, 0, screenWidth, screenWidth);
        photoLayout.setBackgroundColor(Color.WHITE);
        canvasLayout.addView(photoLayout);

        bgLayout = FileUtils.createFrameLayout(this, 0, 0, screenWidth, screenWidth);

        overlayLayout = FileUtils.createFrameLayout(this, 0, 0, screenWidth, screenWidth);

        canvasLayout.addView(bgLayout);
        canvasLayout.addView(overlayLayout);

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        layoutParams2.gravity = Gravity.CENTER;
        // With CENTER gravity, the top margin shifts the square away from the vertical centre. On
        // a 1080x1920 screen the margin is -960 + 153.6 + 540, which truncates to -266. The
        // centred top of (1920 - 1080) / 2 = 420 then becomes 154, about 0.08 of the height, the
        // same as the top bar's height, when the root is screenHeight tall.
        layoutParams2.topMargin = (int) (-((double) screenHeight) * 0.5d + ((double) screenHeight) * 0.08d + (double) (screenWidth / 2));
        canvasLayout.setLayoutParams(layoutParams2);
    }

    /**
     * Shows a non-cancelable confirm dialog built from custom_dialog. Back only dismisses it; Yes
     * deletes the input image directory given by StoragePaths and finishes without setting a
     * result.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(false);
        TextView dialogMessage = dialog.findViewById(R.id.message);
        TextView dialogTitle = dialog.findViewById(R.id.title);
        Button dialogButtonClose = dialog.findViewById(R.id.button2);
        Button dialogButtonNext = dialog.findViewById(R.id.next_button);
        RelativeLayout rl = dialog.findViewById(R.id.rlmain);
        dialogTitle.setText(this.boldText("Exit without save?"));
        dialogMessage.setText("");
        dialog.show();
        dialogButtonClose.setText(boldText("Back"));
        dialogButtonNext.setText(boldText("Yes"));

        dialogButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialogButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.deleteFile(new File(StoragePaths.getInputImageDir()));
                dialog.dismiss();
                EditImageActivity.this.finish();
            }
        });

    }
    /**
     * Builds the hidden bokeh panel in the shared rectangle. An icon tile with resource 0 comes
     * first, then 25 asset tiles, boke/boke1.jpg to boke25.jpg.
     */
    public void setupBokehPanel() {
        bokehPanel = FileUtils.createScrollFrame(this, 0, screenWidth + ((int) (((double) screenHeight) * 0.08d)),screenWidth ,(int) (((double) screenHeight) * 0.15d));
        bokehPanel.setVisibility(View.INVISIBLE);
        rootLayout.addView(bokehPanel);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        bokehLayout = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (((double) screenHeight) * 0.15d));
        layoutParams.gravity = Gravity.LEFT;
        bokehLayout.setLayoutParams(layoutParams);
        horizontalScrollView.addView(bokehLayout);
        bokehPanel.addView(horizontalScrollView);
        addIconItem(bokehLayout, 0);
        for (int i = 1; i <= 25; i++) {
            addBokehItem(bokehLayout, "boke/boke" + i + ".jpg");
        }
    }

    /**
     * Builds the top bar, 0.08 of screenHeight tall, with the back button at the left, which opens
     * the exit dialog, and the save button at the right.
     */
    public void setupTopBar() {
        topBar = FileUtils.createFrameLayout(this, 0, -screenHeight / 2 + (int) (((double) screenHeight) * 0.04d), screenWidth, (int) (((double) screenHeight) * 0.08d));
        topBar.setBackgroundColor(Color.parseColor("#efefef"));
        rootLayout.addView(topBar);

        backButton = new ImageView(this);
        backButton.setTag(1);
        backButton.setBackgroundResource(R.drawable.back_change);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.05d), (int) (((double) screenHeight) * 0.05d));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = screenWidth / 40;
        backButton.setLayoutParams(layoutParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showExitDialog();

            }
        });
        topBar.addView(backButton);

        saveButton = new ImageView(this);
        saveButton.setBackgroundResource(R.drawable.save_change);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.16d), (int) (((double) screenHeight) * 0.08d));
        layoutParams2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        saveButton.setLayoutParams(layoutParams2);
        saveButton.setTag(1);
        // The listener returns true for every event, so it keeps receiving the gesture through
        // ACTION_UP, where the save starts. The canvas is captured on the UI thread before the
        // task runs.
        saveButton.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                motionEvent.getAction();
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    new SaveTask(FileUtils.captureView(canvasLayout), false).execute(new Void[0]);
                }
                return true;
            }
        });

        int width = (int) (((double) screenHeight) * 0.16d);
        int height = (int) (((double) screenHeight) * 0.08d);
        FrameLayout saveTag = FileUtils.createContainer(this, 0, 0, width, height);
        saveTag.setBackgroundColor(Color.parseColor("#069bad"));
        // saveTag is added before saveButton, so the coloured block sits behind the button image
        // at the same size.
        topBar.addView(saveTag);
        topBar.addView(saveButton);
    }

    /**
     * Saves a captured bitmap off the UI thread. onPreExecute shows a non-cancelable progress
     * dialog, and doInBackground calls saveBitmap. onPostExecute dismisses the dialog and, when a
     * path came back, reports it to the caller and closes the activity.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {

        Bitmap bitmap;


        /**
         * Stays empty unless saveBitmap succeeds; onPostExecute uses this to tell success from
         * failure.
         */
        private String savedPath = "";

        public ProgressDialog progressDialog;

        public SaveTask(Bitmap bitmap, boolean z) {
            this.bitmap = bitmap;
        }

        public Void doInBackground(Void... voidArr) {
            savedPath = saveBitmap(bitmap);

            return null;
        }

        /**
         * Creates the dialog on first use only, then shows it.
         */
        public void showProgress() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(EditImageActivity.this);
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        }

        public void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception unused) {
            } catch (Throwable th) {
                progressDialog = null;
                throw th;
            }
            progressDialog = null;
            // On failure the activity stays open and the dialog is simply gone, with no message.
            if (!savedPath.isEmpty()) {
                EditImageActivity.imageSaved = true;
                Toast.makeText(EditImageActivity.this, "Save completed", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // linknew is the saved file. linkold is the path from the "link" extra, even when
                // another picture has replaced the one shown.
                intent.putExtra("linknew", savedPath);
                intent.putExtra("linkold", imagePath);
                // The next picture to edit, for callers that edit their pictures in turn.
                intent.putExtra("index_name", getIntent().getIntExtra("index_name", -1) + 1);
                EditImageActivity.this.setResult(RESULT_OK, intent);
                EditImageActivity.this.finish();
            }
        }

        public void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }
    }

    /**
     * Builds the transform panel, the only panel visible at the start, with six buttons at 0.1,
     * 0.25, 0.4, 0.55, 0.7 and 0.85 of screenWidth. Rotate and flip change collageView's view
     * properties, by 90-degree steps or by negating a scale, so repeated taps add up; for example,
     * two flips restore the original.
     */
    public void setupTransformPanel() {
        transformPanel = FileUtils.createScrollFrame(this, 0,screenWidth + ((int) (((double) screenHeight) * 0.08d)) ,screenWidth,(int) (((double) screenHeight) * 0.15d));
        transformPanel.setBackgroundColor(Color.parseColor("#b0b0b0"));
        rootLayout.addView(transformPanel);

        ImageView rotate_left = new ImageView(this);
        rotate_left.setBackgroundResource(R.drawable.icon_left);
        FrameLayout.LayoutParams left = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.05d), (int) (((double) screenHeight) * 0.05d));
        left.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        left.leftMargin = (int) (((double) screenWidth) * 0.1d);
        rotate_left.setLayoutParams(left);

        transformPanel.addView(rotate_left);
        rotate_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                collageView.setRotation(collageView.getRotation() - 90);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView rotate_right = new ImageView(this);
        rotate_right.setBackgroundResource(R.drawable.icon_right);
        FrameLayout.LayoutParams right = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.05d), (int) (((double) screenHeight) * 0.05d));
        right.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        right.leftMargin = (int) (((double) screenWidth) * 0.25d);
        rotate_right.setLayoutParams(right);
        transformPanel.addView(rotate_right);
        rotate_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                collageView.setRotation(collageView.getRotation() + 90);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView horizontal = new ImageView(this);
        horizontal.setBackgroundResource(R.drawable.icon_hor);
        FrameLayout.LayoutParams hor = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.05d), (int) (((double) screenHeight) * 0.05d));
        hor.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        hor.leftMargin = (int) (((double) screenWidth) * 0.4d);
        horizontal.setLayoutParams(hor);
        transformPanel.addView(horizontal);
        horizontal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Multiplying by -1 mirrors the view about its pivot; the scale goes from 1 to -1
                // and back.
                collageView.setScaleX(collageView.getScaleX() * -1);
                saveButton.setVisibility(View.VISIBLE);

            }
        });

        ImageView vertical = new ImageView(this);
        vertical.setBackgroundResource(R.drawable.icon_ver);
        FrameLayout.LayoutParams ver = new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.05d), (int) (((double) screenHeight) * 0.05d));
        ver.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        ver.leftMargin = (int) (((double) screenWidth) * 0.55d);
        vertical.setLayoutParams(ver);
        transformPanel.addView(vertical);
        vertical.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                collageView.setScaleY(collageView.getScaleY() * -1);
                saveButton.setVisibility(View.VISIBLE);
            }
        });

        ImageView fitButton = new ImageView(this);
        fitButton.setBackgroundResource(R.drawable.icon_inside);
        FrameLayout.LayoutParams fitParams= new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.05d), (int) (((double) screenHeight) * 0.05d));
        fitParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        fitParams.leftMargin = (int) (((double) screenWidth) * 0.7d);
        fitButton.setLayoutParams(fitParams);

        transformPanel.addView(fitButton);
        fitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Fit and fill both rebuild the photo view from the file, so the old view is
                // removed first. The new view replaces the one that the rotate and flip buttons
                // changed.
                photoLayout.removeView(collageView);
                loadSourceImage(1);
                saveButton.setVisibility(View.VISIBLE);

            }
        });

        ImageView fillButton = new ImageView(this);
        fillButton.setBackgroundResource(R.drawable.icon_fill);
        FrameLayout.LayoutParams fillParams= new FrameLayout.LayoutParams((int) (((double) screenHeight) * 0.05d), (int) (((double) screenHeight) * 0.05d));
        fillParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        fillParams.leftMargin = (int) (((double) screenWidth) * 0.85d);
        fillButton.setLayoutParams(fillParams);
        fillButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                photoLayout.removeView(collageView);
                loadSourceImage(2);
                saveButton.setVisibility(View.VISIBLE);
            }
        });
        transformPanel.addView(fillButton);
    }

    /**
     * Views are built in dependency order. setupCanvas comes first because loadSourceImage adds to
     * photoLayout. setupToolbar runs only after a successful load, because its blur tile reads
     * originalBitmap and creates the blurView and scaledBitmap used just below.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Full screen without a title bar. Window features must
        // be requested before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_edit_image);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // screenWidth also sets the canvas side, and several decodes cap it at 1080.
        screenWidth = defaultDisplay.getWidth();

        screenHeight = defaultDisplay.getHeight();
        rootLayout = findViewById(R.id.layout_root);

        // sourcePath starts equal to imagePath; only a later pick in onActivityResult changes it.
        imagePath = getIntent().getStringExtra("link");
        sourcePath = imagePath;

        bgBitmap = null;
        thumbBitmap = null;
        bokehBitmap = null;
        blurBitmap = null;
        setupCanvas();

        setupTopBar();
        setupTransformPanel();

        if (loadSourceImage(1)) {
            setupToolbar();
            int side = screenWidth;
            if (side > 1080) {
                side = 1080;
            }
            try {
                // The starting blur uses radius 10 and sets blurLevel to 2, so the next tap on the
                // blur tile continues at radius 15.
                blurBitmap = BitmapScaler.blurBitmap(scaledBitmap, 10);

                if (blurBitmap == null) {
                    finish();
                }

                blurBitmap = BitmapScaler.scaleBitmap(blurBitmap, side, side);
                if (blurBitmap == null) {
                    finish();
                }
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), blurBitmap);
                blurView.setBackground(bitmapDrawable);
                photoLayout.addView(blurView, 0);
                blurLevel = 2;

            } catch (Exception unused) {
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A tap on the photo (TouchTransformView, request 290) picks another picture to edit.
        if (requestCode == 290 && resultCode == RESULT_OK) {
            // The picked URI is turned into a file path for loadSourceImage. imagePath keeps the
            // first picture, so the save is still named after it.
            sourcePath = FileUtils.getPathFromUri(this, data.getData());
            photoLayout.removeView(collageView);
            loadSourceImage(1);
        }
    }

    /**
     * Releases the view tree and every bitmap field, then clears the ImageLoader cache.
     * recycleBitmap tolerates null and already recycled bitmaps, so fields that were never set
     * cause no trouble.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        rootLayout.removeAllViews();
        recycleViews(rootLayout);
        recycleBitmap(originalBitmap);
        recycleBitmap(scaledBitmap);
        recycleBitmap(bokehBitmap);
        recycleBitmap(bgBitmap);
        recycleBitmap(blurBitmap);
        recycleBitmap(thumbBitmap);
        ImageLoader.getInstance(this).clearCache();
    }
}
