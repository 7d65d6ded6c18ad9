/*
 * Keeps the three photos of a three-slot collage in static fields that the whole process shares.
 * loadBitmap copies the canvas size from MainMagazineActivity and decodes the image behind a
 * content Uri into the slot named by index 1 to 3. For any collageIndex of 1 or more, it hands
 * that slot to BitmapScaler with half the canvas width and half the canvas height. recycleBitmaps
 * frees all three slots and nulls them.
 */
package com.video.anivideo.collagephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.video.anivideo.widget.BitmapScaler;

import java.io.IOException;
import java.io.InputStream;

public class CollageBitmapsTriple
{
	public static Bitmap firstBitmap;
	public static Bitmap secondBitmap;
	public static Bitmap thirdBitmap;
	public static int screenHeight;
	public static int screenWidth;
	
	/**
	 * Empty slots are skipped; every field is null afterwards.
	 */
	public static void recycleBitmaps() {
		if (firstBitmap != null) {
			firstBitmap.recycle();
		}
		firstBitmap = null;  
		
		if (secondBitmap != null) {
			secondBitmap.recycle();
		}
		secondBitmap = null;  
		
		if (thirdBitmap != null) {
			thirdBitmap.recycle();
		}
		thirdBitmap = null;  
	}
	
	/**
	 * An index outside 1 to 3 opens and closes the stream but fills and scales no slot.
	 */
	public static void loadBitmap(Context context, int collageIndex, int index, Uri uri)
	{
		screenHeight = MainMagazineActivity.canvasHeight;
		screenWidth  = MainMagazineActivity.canvasWidth;
		
		BitmapFactory.Options options = new BitmapFactory.Options();	
		try {
			final InputStream imageStream = context.getContentResolver().openInputStream(uri);
			
			if (index == 1) {
				firstBitmap = BitmapFactory.decodeStream(imageStream, null, options);
			}
			if (index == 2) {
				secondBitmap = BitmapFactory.decodeStream(imageStream, null, options);
			}
			if (index == 3) {
				thirdBitmap = BitmapFactory.decodeStream(imageStream, null, options);
			}
			imageStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Stops when the decode for this slot produced null, leaving the slot null and unscaled.
		if ( (firstBitmap == null && index == 1) || (secondBitmap == null && index == 2) || (thirdBitmap == null && index == 3)) {
			return;
		}
		
		// Collage 1 or 2 and collage 3 or more pass the same target here: a 1080x1920 canvas gives
		// 540x960 for each slot, and a collageIndex of 0 or below keeps the decoded size.
		if (collageIndex == 1 || collageIndex == 2) {
			if (index == 1) {
				firstBitmap = BitmapScaler.scaleBitmap(firstBitmap, screenWidth/2, screenHeight/2); 
			}
			if (index == 2) {
				secondBitmap = BitmapScaler.scaleBitmap(secondBitmap, screenWidth/2, screenHeight/2);
			}
			if (index == 3) {
				thirdBitmap = BitmapScaler.scaleBitmap(thirdBitmap, screenWidth/2, screenHeight/2);
			}
		}
		
		if (collageIndex >= 3) {
			if (index == 1) {
				firstBitmap = BitmapScaler.scaleBitmap(firstBitmap, screenWidth/2, screenHeight/2);
			}
			if (index == 2) {
				secondBitmap = BitmapScaler.scaleBitmap(secondBitmap, screenWidth/2, screenHeight/2);
			}
			if (index == 3) {
				thirdBitmap = BitmapScaler.scaleBitmap(thirdBitmap, screenWidth/2, screenHeight/2);
			}
		}
	}
}
