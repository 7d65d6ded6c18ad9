/*
 * Keeps the two photos of a two-slot collage in static fields that the whole process shares.
 * loadBitmap copies the canvas size from MainMagazineActivity and decodes the image behind a
 * content Uri into slot 1 or 2. When collageIndex is 1 or more, it then replaces that slot with
 * BitmapScaler's result for full canvas width by half canvas height. recycleBitmaps frees both
 * slots and sets them to null.
 */
package com.video.anivideo.collagephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.video.anivideo.widget.BitmapScaler;

import java.io.IOException;
import java.io.InputStream;

public class CollageBitmapsPair 
{
	public static Bitmap firstBitmap;
	public static Bitmap secondBitmap;
	public static int screenHeight;
	public static int screenWidth;
	
	/**
	 * Empty slots are skipped, and each field ends up null so later null checks treat the slot as
	 * empty.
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
	}
	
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
			imageStream.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// A failed decode or a caught IOException leaves the slot null, so scaling is skipped.
		if ( (firstBitmap == null && index == 1) || (secondBitmap == null && index == 2)) {
			return;
		}
		
		// A 1080x1920 canvas gives a target of 1080x960; a collageIndex of 0 or below keeps the
		// decoded size.
		if (collageIndex >= 1) {
			if (index == 1) {
				firstBitmap = BitmapScaler.scaleBitmap(firstBitmap, screenWidth, screenHeight/2); 
			}
			if (index == 2) {
				secondBitmap = BitmapScaler.scaleBitmap(secondBitmap, screenWidth, screenHeight/2);
			}
		}
	}
	
}
