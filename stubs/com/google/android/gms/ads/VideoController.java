// Stand-in for the ads SDK: it loads no ad; every request reports to its listener that loading failed.
package com.google.android.gms.ads;

/** The video of a native ad; there is none. */
public class VideoController {
    /** Always false. */
    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        /** Never called. */
        public void onVideoEnd() {
        }
    }
}
