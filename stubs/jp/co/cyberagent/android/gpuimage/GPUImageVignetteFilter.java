// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/** Darkens the edges towards the colour, from start to end distance around the centre. */
public class GPUImageVignetteFilter extends GPUImageFilter {
    public final PointF center;
    public final float[] color;
    public float start;
    public float end;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    public void setVignetteStart(float start) {
        this.start = start;
    }
}
