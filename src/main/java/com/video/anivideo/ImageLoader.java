/*
 * Lazily creates one shared ladyload ImageLoader on the first getInstance call, using that call's
 * context; later calls return the same loader and ignore their context.
 */
package com.video.anivideo;

import android.content.Context;

public class ImageLoader {

    public static com.video.anivideo.ladyload.ImageLoader imageLoader;
    private static ImageLoader instance;

    public ImageLoader() {

    }

    public static com.video.anivideo.ladyload.ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();

            imageLoader = new com.video.anivideo.ladyload.ImageLoader(context);

        }
        return imageLoader;
    }
}
