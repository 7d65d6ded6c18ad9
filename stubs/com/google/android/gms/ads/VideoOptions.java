// Stand-in for the ads SDK: it loads no ad; every request reports to its listener that loading failed.
package com.google.android.gms.ads;

/** Video options for native ads; nothing plays. */
public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        /** The obfuscated spelling of setStartMuted. */
        public Builder a(boolean startMuted) {
            return this;
        }

        /** The obfuscated spelling of build(). */
        public VideoOptions a() {
            return new VideoOptions();
        }
    }
}
