// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Blends the second input onto the image. */
public class GPUImageLuminosityBlendFilter extends GPUImageTwoInputFilter {
}
