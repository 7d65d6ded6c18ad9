// Stand-in for the ads SDK: it loads no ad, so no native ad object is ever made; these types only give the code its shape.
package com.google.android.gms.ads.formats;

import java.util.List;

/** A native content ad; the code calls its getters by the one-letter names below. */
public abstract class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    /** Advertiser. */
    public abstract CharSequence b();

    /** Body. */
    public abstract CharSequence c();

    /** Call to action. */
    public abstract CharSequence d();

    /** Headline. */
    public abstract CharSequence e();

    /** Images. */
    public abstract List<NativeAd.Image> f();

    /** Logo, or null. */
    public abstract NativeAd.Image g();
}
