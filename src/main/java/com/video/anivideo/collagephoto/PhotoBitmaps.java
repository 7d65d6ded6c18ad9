/*
 * Keeps up to four decoded photos in static slots numbered 1 to 4, shared across the app.
 * loadSlotBitmap reads a content URI into the slot picked by index, using the canvas size that
 * MainMagazineActivity must already hold. For shape indexes 1 to 5 it then rescales that slot to
 * half the canvas. recycleBitmaps frees all four slots, so they have to be reloaded before they
 * are drawn again.
 */
package com.video.anivideo.collagephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.video.anivideo.widget.BitmapScaler;

import java.io.IOException;
import java.io.InputStream;

public class PhotoBitmaps {
    public static Bitmap firstBitmap;
    public static Bitmap secondBitmap;
    public static Bitmap thirdBitmap;
    public static Bitmap fourthBitmap;
    public static int height;
    public static int width;

    /**
     * Each bitmap is recycled and then set to null, so a later null check shows an empty slot.
     * Callers must stop drawing the old bitmaps before this runs.
     */
    public static void recycleBitmaps(){
        if (PhotoBitmaps.firstBitmap != null) PhotoBitmaps.firstBitmap.recycle();
        PhotoBitmaps.firstBitmap = null;
        if (PhotoBitmaps.secondBitmap != null) PhotoBitmaps.secondBitmap.recycle();
        PhotoBitmaps.secondBitmap = null;
        if (PhotoBitmaps.thirdBitmap != null) PhotoBitmaps.thirdBitmap.recycle();
        PhotoBitmaps.thirdBitmap = null;
        if (PhotoBitmaps.fourthBitmap != null) PhotoBitmaps.fourthBitmap.recycle();
        PhotoBitmaps.fourthBitmap = null;
    }

    /**
     * An index outside 1 to 4 decodes nothing, though the stream is still opened and closed.
     */
    public static void loadSlotBitmap(Context context, int shapeIndex, int index, Uri uri) {
        height = MainMagazineActivity.canvasHeight;
        width = MainMagazineActivity.canvasWidth;

        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);

            if (index == 1) {
                firstBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
            if (index == 2) {
                secondBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
            if (index == 3) {
                thirdBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
            if (index == 4) {
                fourthBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
            inputStream.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

        // If decoding yielded null for the requested slot, the method returns here without
        // scaling.
        if ((firstBitmap == null && index == 1) || (secondBitmap == null && index == 2) || (thirdBitmap == null && index == 3) || (fourthBitmap == null && index == 4))
            return;

        // Both sides are halved, so a 1080x1080 canvas passes 540 and 540 to BitmapScaler. Shape
        // indexes outside 1 to 5 keep the decoded size.
        if (shapeIndex >= 1 && shapeIndex <= 5) {
            if (index == 1) {
                firstBitmap = BitmapScaler.scaleBitmap(firstBitmap, width / 2, height / 2);
            }
            if (index == 2) {
                secondBitmap = BitmapScaler.scaleBitmap(secondBitmap, width / 2, height / 2);
            }
            if (index == 3) {
                thirdBitmap = BitmapScaler.scaleBitmap(thirdBitmap, width / 2, height / 2);
            }
            if (index == 4) {
                fourthBitmap = BitmapScaler.scaleBitmap(fourthBitmap, width / 2, height / 2);
            }
        }
    }
}
