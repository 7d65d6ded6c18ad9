// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Emboss. */
public class GPUImageEmbossFilter extends GPUImageFilter {
    public float intensity = 1.0f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
