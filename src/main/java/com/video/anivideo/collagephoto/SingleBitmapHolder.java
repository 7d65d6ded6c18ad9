/*
 * Holds one decoded photo in a static field, sized against the canvas dimensions read from
 * MainMagazineActivity. loadScaledBitmap decodes the URI only when index is 1. For any shapeIndex
 * of 1 or more, it then rescales the bitmap to the full canvas size. recycleBitmap frees the
 * bitmap.
 */
package com.video.anivideo.collagephoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.video.anivideo.widget.BitmapScaler;

import java.io.IOException;
import java.io.InputStream;

public class SingleBitmapHolder {
    public static Bitmap bitmap;
    public static int height;
    public static int width;

    public static void recycleBitmap(){
        if (SingleBitmapHolder.bitmap != null) SingleBitmapHolder.bitmap.recycle();
        SingleBitmapHolder.bitmap = null;
    }
    public static void loadScaledBitmap(Context context, int shapeIndex, int index, Uri uri) {
        height = MainMagazineActivity.canvasHeight;
        width = MainMagazineActivity.canvasWidth;

        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);

            if (index == 1) {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
            inputStream.close();
        } catch (IOException e) {

            e.printStackTrace();
        }

        // An index other than 1 leaves bitmap as it was. If that is null the method returns here;
        // otherwise the earlier bitmap is rescaled again.
        if (bitmap == null && index == 1) return;

        if (shapeIndex >= 1) {
            bitmap = BitmapScaler.scaleBitmap(bitmap, width, height);
        }
    }
}
