// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Hue rotation in degrees. */
public class GPUImageHueFilter extends GPUImageFilter {
    public float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }
}
