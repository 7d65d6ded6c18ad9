// Stand-in for the ads SDK: it loads no ad, so no native ad object is ever made; these types only give the code its shape.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/** Options for a native ad request. */
public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public Builder setVideoOptions(VideoOptions options) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
