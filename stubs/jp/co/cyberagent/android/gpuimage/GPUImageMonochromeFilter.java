// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Tints the image with one colour (RGBA, 0..1). */
public class GPUImageMonochromeFilter extends GPUImageFilter {
    public float intensity;
    public final float[] color;

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        this.intensity = intensity;
        this.color = color;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
