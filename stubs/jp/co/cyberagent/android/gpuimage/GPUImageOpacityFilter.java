// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Opacity; 1 leaves the image as it is. */
public class GPUImageOpacityFilter extends GPUImageFilter {
    public float opacity;

    public GPUImageOpacityFilter(float opacity) {
        this.opacity = opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
}
