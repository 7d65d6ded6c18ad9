// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** A filter that samples the 3x3 neighbourhood of each pixel (the base of the toon filter). */
public class GPUImage3x3TextureSamplingFilter extends GPUImageFilter {
    public float lineSize = 1.0f;

    public void setLineSize(float lineSize) {
        this.lineSize = lineSize;
    }
}
