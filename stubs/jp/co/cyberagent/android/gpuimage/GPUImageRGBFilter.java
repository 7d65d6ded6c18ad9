// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Scales the red, green and blue channels. */
public class GPUImageRGBFilter extends GPUImageFilter {
    public float red;
    public float green;
    public float blue;

    public GPUImageRGBFilter(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public void setRed(float red) {
        this.red = red;
    }
}
