// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Brightness; 0 leaves the image as it is. */
public class GPUImageBrightnessFilter extends GPUImageFilter {
    public float brightness;

    public GPUImageBrightnessFilter(float brightness) {
        this.brightness = brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }
}
