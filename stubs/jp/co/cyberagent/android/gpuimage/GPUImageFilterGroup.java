// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

/** Filters run one after the other, in list order. */
public class GPUImageFilterGroup extends GPUImageFilter {
    public final List<GPUImageFilter> filters;

    /**
     * A null list stays null here; GPUImage puts an empty list in its place.
     */
    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
    }
}
