// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/** Swirls the image by the angle within the radius around the centre. */
public class GPUImageSwirlFilter extends GPUImageFilter {
    public final float radius;
    public final float angle;
    public final PointF center;

    public GPUImageSwirlFilter(float radius, float angle, PointF center) {
        this.radius = radius;
        this.angle = angle;
        this.center = center;
    }
}
