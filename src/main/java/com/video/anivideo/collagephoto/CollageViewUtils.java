/*
 * Static helpers for the collage screens that keep no state, so they can be called in any order.
 * One group decodes bitmaps from assets, from files or through SecureBitmapLoader. Another resizes
 * bitmaps or captures a view into one. The rest build ImageViews, Buttons and FrameLayouts that
 * already carry layout params with the given size, margins and gravity. The decoders catch read
 * errors and return null, so callers must check the result.
 */
package com.video.anivideo.collagephoto;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import image.crypto.loader.SecureBitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CollageViewUtils {

	
	/**
	 * Decodes the named asset at full size; an IOException is printed and gives null, and
	 * BitmapFactory also returns null for data it cannot decode.
	 */
	public static Bitmap loadAssetBitmap(Context context, String fileName)
	{
		AssetManager assetManager = context.getAssets();
		Bitmap bitmap  = null;

		try {
	        InputStream inputStream = assetManager.open(fileName);
	        bitmap = BitmapFactory.decodeStream(inputStream);
	        inputStream.close();
	    } catch (IOException e) {
 	        e.printStackTrace();
	    }
		
		return bitmap;
	}

	
	/**
	 * Takes the new height before the new width and scales each axis on its own, so the aspect
	 * ratio is not kept: a 200x100 image with newHeight 50 and newWidth 300 gets ratios 1.5 and
	 * 0.5, giving a 300x50 result.
	 */
	public static Bitmap scaleBitmap(Bitmap image, int newHeight, int newWidth)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		Matrix scale = new Matrix();
		float ratioWidth = ((float)newWidth / (float)width);
		float ratioHeight = ((float)newHeight / (float)height);
		scale.postScale(ratioWidth, ratioHeight);
		return Bitmap.createBitmap(image, 0, 0, width, height, scale, false);
	}	
	
	/**
	 * Renders the view into a new ARGB_8888 bitmap of its current size, so it needs a laid-out
	 * view; a zero width or height makes Bitmap.createBitmap throw.
	 */
	public static Bitmap captureView(View v)
	{
		Bitmap image = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(image);
		
		// The background, or plain white when the view has none, is painted first so that areas
		// the view leaves transparent do not stay transparent in the capture.
		Drawable drawable = v.getBackground();
		
		
		if (drawable != null)
		{
		    drawable.draw(canvas);
		}
		
		else
		{
		    canvas.drawColor(Color.WHITE);
		}
		
		v.draw(canvas);
		return image;
	}
	
	/**
	 * Decodes in two passes: the first reads only the bounds to learn the full size, the second
	 * reads the pixels with a power-of-two inSampleSize. Expects a positive maxSize and returns
	 * null on any read error.
	 */
	public static Bitmap decodeSampled(File file, int maxSize) {

	    try {
	        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
	        boundsOptions.inJustDecodeBounds = true;

	        FileInputStream fis = new FileInputStream(file);
	        BitmapFactory.decodeStream(fis, null, boundsOptions);
	        fis.close();


	        // Halves both sides while both halves are still at least maxSize. For 4000x3000 and
	        // maxSize 700 this gives 2000x1500 (scale 2), then 1000x750 (scale 4), then stops
	        // because 500 is below 700. If the bounds could not be read, outWidth is -1 and scale
	        // stays 1.
	        int scale = 1;
	        int sampledWidth = boundsOptions.outWidth, sampledHeight = boundsOptions.outHeight;
	        while (true) {
	            if ((sampledWidth / 2) >= maxSize && (sampledHeight / 2) >= maxSize) {
	                sampledWidth /= 2;
	                sampledHeight /= 2;
	                scale *= 2;
	            } else {
	                break;
	            }
	        }

	        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
	        sampleOptions.inSampleSize = scale;
	        // A fresh stream is needed because the bounds pass read and closed the first one.
	        fis = new FileInputStream(file);
	        Bitmap b = BitmapFactory.decodeStream(fis, null, sampleOptions);
	        fis.close();

	        return b;

	    } catch (FileNotFoundException e) {
	        // A missing file falls through to return null without logging.
	        e.getMessage();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	    return null;
	}
	
	/**
	 * Decodes an encoded image file with the shared SecureBitmapLoader instance, which is
	 * initialised with two fixed strings on every call. Any exception, including a missing file or
	 * a failed decode, yields null.
	 */
	public static Bitmap loadSecureBitmap(final String fileName)
	{
		Bitmap bitmap = null;
		try{
		SecureBitmapLoader loader = SecureBitmapLoader.getInstance();
		loader.init("APP_ID_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER");
		FileInputStream stream = new FileInputStream(new File(fileName));
		bitmap = loader.decodeBitmap(stream);
		stream.close();
		}
		catch(Exception e)
		{
			bitmap = null;
		}
		
		return bitmap;
	}
	
	/**
	 * Same as loadSecureBitmap but reads the encoded image from the app's assets.
	 */
	public static Bitmap loadSecureAssetBitmap(final String fileName, Context context)
	{
		Bitmap bitmap = null;
		
		try{
		SecureBitmapLoader loader = SecureBitmapLoader.getInstance();
		loader.init("APP_ID_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER");
		InputStream stream = context.getAssets().open(fileName);
		bitmap = loader.decodeBitmap(stream);
		stream.close();
		}
		catch(Exception e)
		{
			bitmap = null;
		}
		
		return bitmap;
	}
	
	/**
	 * The frame factories return an empty FrameLayout whose FrameLayout.LayoutParams only take
	 * effect under a FrameLayout parent. Here only Gravity.BOTTOM is set, so horizontal placement
	 * falls back to FrameLayout's default.
	 */
	public static FrameLayout createBottomRightFrame(Context context, int rightMargin, int bottomMargin, int width, int height)
	{
		FrameLayout f = new FrameLayout(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.rightMargin = rightMargin;
		param.bottomMargin = bottomMargin;
		param.gravity = Gravity.BOTTOM;
		
		f.setLayoutParams(param);
		
		return f;
	}
	
	/**
	 * Gravity.CENTER centres the frame on both axes, and the right and bottom margins shift it
	 * away from that centre.
	 */
	public static FrameLayout createCenterBottomRightFrame(Context context, int rightMargin, int bottomMargin, int width, int height)
	{
		FrameLayout f = new FrameLayout(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.rightMargin = rightMargin;
		param.bottomMargin = bottomMargin;
		param.gravity = Gravity.CENTER;
		
		f.setLayoutParams(param);
		
		return f;
	}
	
	/**
	 * Only Gravity.TOP is set, so the horizontal placement is FrameLayout's default.
	 */
	public static FrameLayout createTopRightFrame(Context context, int rightMargin, int topMargin, int width, int height)
	{
		FrameLayout f = new FrameLayout(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.rightMargin = rightMargin;
		param.topMargin = topMargin;
		param.gravity = Gravity.TOP;
		
		f.setLayoutParams(param);
		
		return f;
	}
	
	/**
	 * Centred in a FrameLayout; leftMargin and topMargin move the image right and down from the
	 * centre.
	 */
	public static ImageView createCenterImageView(Context context, int leftMargin, int topMargin, int width, int height)
	{
		ImageView image = new ImageView(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.leftMargin = leftMargin;
		param.topMargin = topMargin;
		param.gravity = Gravity.CENTER;
		
		image.setLayoutParams(param);

		return image;
	}
	
	
	/**
	 * Pins the image to the parent's bottom-right corner, inset by the two margins.
	 */
	public static ImageView createBottomRightImageView(Context context, int rightMargin, int bottomMargin, int width, int height)
	{
		ImageView image = new ImageView(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.rightMargin = rightMargin;
		param.bottomMargin = bottomMargin;
		param.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		
		image.setLayoutParams(param);

		return image;
	}
	
	/**
	 * Same placement as createCenterImageView, applied to a Button.
	 */
	public static Button createCenterButton(Context context, int leftMargin, int topMargin, int width, int height)
	{
		Button button = new Button(context);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		param.leftMargin = leftMargin;
		param.topMargin = topMargin;
		param.gravity = Gravity.CENTER;
		button.setLayoutParams(param);
		return button;
	}
	
	/**
	 * Left edge, centred vertically; topMargin pushes the image down from the vertical centre.
	 */
	public static ImageView createLeftCenterImageView(Context context, int leftMargin, int topMargin, int width, int height)
	{
		ImageView image = new ImageView(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.leftMargin = leftMargin;
		param.topMargin = topMargin;
		param.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		
		image.setLayoutParams(param);

		return image;
	}
	
	/**
	 * Bottom-left corner, inset by the two margins.
	 */
	public static ImageView createBottomLeftImageView(Context context, int leftMargin, int bottomMargin, int width, int height)
	{
		ImageView image = new ImageView(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.leftMargin = leftMargin;
		param.bottomMargin = bottomMargin;
		param.gravity = Gravity.BOTTOM | Gravity.LEFT;
		
		image.setLayoutParams(param);

		return image;
	}
	
	/**
	 * Top-left corner, inset by the two margins.
	 */
	public static ImageView createTopLeftImageView(Context context, int leftMargin, int topMargin, int width, int height)
	{
		ImageView image = new ImageView(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.leftMargin = leftMargin;
		param.topMargin = topMargin;
		param.gravity = Gravity.TOP | Gravity.LEFT;
		
		image.setLayoutParams(param);

		return image;
	}
	
	
	/**
	 * Right edge, centred vertically; rightMargin insets the image from the right and topMargin
	 * pushes it down.
	 */
	public static ImageView createRightCenterImageView(Context context, int rightMargin, int topMargin, int width, int height)
	{
		ImageView image = new ImageView(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.rightMargin = rightMargin;
		param.topMargin = topMargin;
		param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		
		image.setLayoutParams(param);

		return image;
	}
	
	/**
	 * Builds the same params as createBottomRightImageView.
	 */
	public static ImageView createBottomRightIcon(Context context, int rightMargin, int bottomMargin, int width, int height)
	{
		ImageView image = new ImageView(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.rightMargin = rightMargin;
		param.bottomMargin = bottomMargin;
		param.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		
		image.setLayoutParams(param);

		return image;
	}
	
	/**
	 * Top-right corner, inset by the two margins.
	 */
	public static ImageView createTopRightImageView(Context context, int rightMargin, int topMargin, int width, int height)
	{
		ImageView image = new ImageView(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.rightMargin = rightMargin;
		param.topMargin = topMargin;
		param.gravity = Gravity.TOP | Gravity.RIGHT;
		
		image.setLayoutParams(param);

		return image;
	}
	
	
	/**
	 * Gravity.CENTER places this frame in the centre, with leftMargin and topMargin shifting it
	 * right and down.
	 */
	public static FrameLayout createCenterTopLeftFrame(Context context, int leftMargin, int topMargin, int width, int height)
	{
		FrameLayout f = new FrameLayout(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.leftMargin = leftMargin;
		param.topMargin = topMargin;
		param.gravity = Gravity.CENTER;
		
		f.setLayoutParams(param);
		
		return f;
	}
	
	/**
	 * Only Gravity.BOTTOM is set; leftMargin insets the frame from the default left edge.
	 */
	public static FrameLayout createBottomLeftFrame(Context context, int leftMargin, int bottomMargin, int width, int height)
	{
		FrameLayout f = new FrameLayout(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.leftMargin = leftMargin;
		param.bottomMargin = bottomMargin;
		param.gravity = Gravity.BOTTOM;
		
		f.setLayoutParams(param);
		
		return f;
	}
	
	/**
	 * Left edge, centred vertically.
	 */
	public static FrameLayout createLeftCenterFrame(Context context, int leftMargin, int topMargin, int width, int height)
	{
		FrameLayout f = new FrameLayout(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.leftMargin = leftMargin;
		param.topMargin = topMargin;
		param.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		
		f.setLayoutParams(param);
		
		return f;
	}
	
	
	/**
	 * Uses LinearLayout.LayoutParams, so these params only take effect when the frame's parent is
	 * a LinearLayout.
	 */
	public static FrameLayout createCenterBottomRightLinearFrame(Context context, int rightMargin, int bottomMargin, int width, int height)
	{
		FrameLayout f = new FrameLayout(context);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		
		param.rightMargin = rightMargin;
		param.bottomMargin = bottomMargin;
		param.gravity = Gravity.CENTER;
		
		f.setLayoutParams(param);
		
		return f;
	}
	
	/**
	 * LinearLayout.LayoutParams again, aligned top-left.
	 */
	public static FrameLayout createTopLeftLinearFrame(Context context, int leftMargin, int topMargin, int width, int height)
	{
		FrameLayout f = new FrameLayout(context);
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
		
		param.leftMargin = leftMargin;
		param.topMargin = topMargin;
		param.gravity = Gravity.TOP | Gravity.LEFT;
		
		f.setLayoutParams(param);
		
		return f;
	}
	
	/**
	 * With right gravity the frame's right edge sits on the parent's, leftMargin plays no part,
	 * and topMargin shifts it down from the vertical centre.
	 */
	public static FrameLayout createRightCenterFrame(Context context, int leftMargin, int topMargin, int width, int height)
	{
		FrameLayout f = new FrameLayout(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.leftMargin = leftMargin;
		param.topMargin = topMargin;
		param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		
		f.setLayoutParams(param);
		
		return f;
	}
	
	/**
	 * Only Gravity.TOP is set; the margins inset the frame from the top and the default left edge.
	 */
	public static FrameLayout createTopLeftFrame(Context context, int leftMargin, int topMargin, int width, int height)
	{
		FrameLayout f = new FrameLayout(context);
		
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
		
		param.leftMargin = leftMargin;
		param.topMargin = topMargin;
		param.gravity = Gravity.TOP;
		
		f.setLayoutParams(param);
		
		return f;
	}
}
