// Stand-in for the ads SDK: it loads no ad, so no native ad object is ever made; these types only give the code its shape.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.l;

/** Options for a native ad request in the obfuscated spelling (NativeAdOptions). */
public class c_2 {
    private c_2() {
    }

    /** NativeAdOptions.Builder. */
    public static class a_2 {
        /** setVideoOptions. */
        public a_2 a(l options) {
            return this;
        }

        /** build(). */
        public c_2 a() {
            return new c_2();
        }
    }
}
