// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Mixes the second input into the image; mix 0 keeps the image, 1 gives the second input. */
public class GPUImageDissolveBlendFilter extends GPUImageTwoInputFilter {
    public float mix = 0.5f;

    public void setMix(float mix) {
        this.mix = mix;
    }
}
