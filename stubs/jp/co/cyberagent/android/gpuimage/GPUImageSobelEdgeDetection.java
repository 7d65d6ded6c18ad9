// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Sobel edge detection. */
public class GPUImageSobelEdgeDetection extends GPUImageFilter {
    public float lineSize = 1.0f;

    /**
     * GPUImage's version is a filter group that turns the image gray first; this stub builds
     * nothing.
     */
    public GPUImageSobelEdgeDetection() {
    }

    public void setLineSize(float lineSize) {
        this.lineSize = lineSize;
    }
}
