// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Saturation; 1 leaves the image as it is. */
public class GPUImageSaturationFilter extends GPUImageFilter {
    public float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
