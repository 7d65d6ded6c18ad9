// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Posterize; colorLevels is the number of levels per channel. */
public class GPUImagePosterizeFilter extends GPUImageFilter {
    public int colorLevels = 10;

    public GPUImagePosterizeFilter() {
    }

    public void setColorLevels(int colorLevels) {
        this.colorLevels = colorLevels;
    }
}
