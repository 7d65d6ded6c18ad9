// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Cartoon look: dark edges above the threshold and flattened colours. */
public class GPUImageToonFilter extends GPUImage3x3TextureSamplingFilter {
    public float threshold = 0.2f;

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }
}
