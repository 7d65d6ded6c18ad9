// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/** A filter with a second input image. */
public class GPUImageTwoInputFilter extends GPUImageFilter {
    public Bitmap bitmap;

    /**
     * Stores even a recycled bitmap, where GPUImage's setBitmap ignores it.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
