// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Sharpening; 0 leaves the image as it is. */
public class GPUImageSharpenFilter extends GPUImageFilter {
    public float sharpness = 0.0f;

    public GPUImageSharpenFilter() {
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
