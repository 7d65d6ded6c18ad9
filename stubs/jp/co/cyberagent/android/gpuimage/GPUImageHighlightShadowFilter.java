// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Lightens shadows and darkens highlights; shadows 0 and highlights 1 leave the image as it is. */
public class GPUImageHighlightShadowFilter extends GPUImageFilter {
    public float shadows;
    public float highlights;

    public GPUImageHighlightShadowFilter(float shadows, float highlights) {
        this.shadows = shadows;
        this.highlights = highlights;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }
}
