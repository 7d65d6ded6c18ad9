// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Directional Sobel edge detection. */
public class GPUImageDirectionalSobelEdgeDetectionFilter extends GPUImage3x3TextureSamplingFilter {
}
