// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** Oil painting look; the radius is the size of the area each pixel looks at. */
public class GPUImageKuwaharaFilter extends GPUImageFilter {
    public int radius = 3;

    public GPUImageKuwaharaFilter() {
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }
}
