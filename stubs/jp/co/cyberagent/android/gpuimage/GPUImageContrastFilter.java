// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Contrast; 1 leaves the image as it is. */
public class GPUImageContrastFilter extends GPUImageFilter {
    public float contrast = 1.0f;

    /**
     * GPUImage's no-argument constructor starts at 1.2; this one starts at 1.
     */
    public GPUImageContrastFilter() {
    }

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }
}
