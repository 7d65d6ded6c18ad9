// Stand-in for the ads SDK: it loads no ad; every request reports to its listener that loading failed.
package com.google.android.gms.ads;

/** The video of a native ad in the obfuscated spelling (VideoController); there is none. */
public class k {
    /** setVideoLifecycleCallbacks. */
    public void a(a_2 callbacks) {
    }

    /** hasVideoContent: always false. */
    public boolean a() {
        return false;
    }

    /** VideoLifecycleCallbacks. */
    public abstract static class a_2 {
        /** onVideoEnd; never called. */
        public void a() {
        }
    }
}
