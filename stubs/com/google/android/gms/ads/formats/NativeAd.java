// Stand-in for the ads SDK: it loads no ad, so no native ad object is ever made; these types only give the code its shape.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A native ad. */
public abstract class NativeAd {
    /** An image asset of a native ad. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
