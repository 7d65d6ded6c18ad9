// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Gamma; 1 leaves the image as it is. */
public class GPUImageGammaFilter extends GPUImageFilter {
    public float gamma;

    public GPUImageGammaFilter(float gamma) {
        this.gamma = gamma;
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }
}
