// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** A 3x3 convolution; the kernel is in row-major order. */
public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {
    public float[] convolutionKernel = {0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f};

    public void setConvolutionKernel(float[] convolutionKernel) {
        this.convolutionKernel = convolutionKernel;
    }
}
