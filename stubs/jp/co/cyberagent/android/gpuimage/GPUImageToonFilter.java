// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Cartoon look: dark edges above the threshold and flattened colours. */
public class GPUImageToonFilter extends c_2 {
    public float threshold = 0.2f;

    /** setThreshold. */
    public void c(float threshold) {
        this.threshold = threshold;
    }
}
