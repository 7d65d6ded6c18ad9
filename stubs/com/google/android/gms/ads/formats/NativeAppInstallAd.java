// Stand-in for the ads SDK: it loads no ad, so no native ad object is ever made; these types only give the code its shape.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/** A native app install ad; the code calls its getters by the one-letter names below. */
public abstract class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    /** Body. */
    public abstract CharSequence b();

    /** Call to action. */
    public abstract CharSequence c();

    /** Headline. */
    public abstract CharSequence d();

    /** Icon. */
    public abstract NativeAd.Image e();

    /** Images. */
    public abstract List<NativeAd.Image> f();

    /** Price, or null. */
    public abstract CharSequence g();

    /** Star rating, or null. */
    public abstract Double h();

    /** Store, or null. */
    public abstract CharSequence i();

    /** Video controller. */
    public abstract VideoController j();
}
