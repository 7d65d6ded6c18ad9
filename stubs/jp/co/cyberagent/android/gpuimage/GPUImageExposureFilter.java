// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Exposure; 0 leaves the image as it is. */
public class GPUImageExposureFilter extends GPUImageFilter {
    public float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }
}
