// Stand-in for the ads SDK: it loads no ad, so no native ad object is ever made; these types only give the code its shape.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A native ad in the obfuscated spelling (NativeAd). */
public abstract class b_2 {
    /** NativeAd.Image. */
    public abstract static class b_3 {
        /** getDrawable. */
        public abstract Drawable a();
    }
}
