// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Maps colours through the lookup table given as the second input. */
public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
}
