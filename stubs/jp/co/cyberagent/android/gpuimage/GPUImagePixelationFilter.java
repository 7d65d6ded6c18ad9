// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Pixelation; pixel is the block size. */
public class GPUImagePixelationFilter extends GPUImageFilter {
    public float pixel = 1.0f;

    public GPUImagePixelationFilter() {
    }

    public void setPixel(float pixel) {
        this.pixel = pixel;
    }
}
