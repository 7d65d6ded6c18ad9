/*
 * Static helpers for a camera preview: converting the display rotation to degrees, computing the
 * orientation the preview needs, building a centered ImageView for a FrameLayout, and listing and
 * ordering supported preview sizes.
 */
package com.video.anivideo.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Gravity;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Comparator;
import java.util.List;

public class CameraUtils {

	/**
	 * Maps the Surface rotation constants to degrees, and any other value falls through to 0.
	 */
	public static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}

	/**
	 * Returns the clockwise degrees to rotate the preview so it appears upright. On Froyo and
	 * older it returns 0 without reading camera info. Example: a back camera mounted at 90 with
	 * the display at 90 gives (90 - 90 + 360) % 360 = 0.
	 */
	public static int getCameraDisplayOrientation(Activity activity,
			int cameraId) {
		int displayRotation = 0;
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			displayRotation = getDisplayRotation(activity);
		}

		int result;  
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraId, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {  
				// front camera preview is mirrored
				result = (info.orientation + displayRotation) % 360;  
				// Example: a front camera at 270 with the display at 0 gives 270 first, then (360
				// - 270) % 360 = 90.
				result = (360 - result) % 360;  
			} else {  
				result = (info.orientation - displayRotation + 360) % 360;  
			} 
		} else {
			result = 0;
		}

		return result;
	}

	public static ImageView createImageView(Context context, int leftMargin,
			int topMargin, int width, int height) {
		ImageView imageview = new ImageView(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				width, height);
		layoutParams.leftMargin = leftMargin;
		layoutParams.topMargin = topMargin;
		// The view is centered in its FrameLayout, and the margins shift it from that position.
		layoutParams.gravity = Gravity.CENTER;
		imageview.setLayoutParams(layoutParams);
		return imageview;
	}

	public static List<Camera.Size> getPreviewSizes(Camera camera) {
		return camera.getParameters().getSupportedPreviewSizes();
	}

	/**
	 * Sorts ascending by height, then by width. For example, 640x480 comes before 1280x480, and
	 * both come before 1280x720.
	 */
	public static class PreviewSizeComparator implements Comparator<Camera.Size> {
		@Override
		public int compare(Camera.Size first, Camera.Size second) {
			if (first.height != second.height)
				return first.height - second.height;
			else
				return first.width - second.width;
		}
	}
}
