// Stand-in for the GPU renderer's filter classes (GPUImage): a filter only holds the values set on it; nothing is drawn.
package jp.co.cyberagent.android.gpuimage;

/** White balance: temperature in kelvin and tint. */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    public float temperature;
    public float tint;

    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
        this.temperature = temperature;
        this.tint = tint;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
