// Stand-in for the ads SDK: it loads no ad, so no native ad object is ever made; these types only give the code its shape.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

/** A native app install ad. */
public abstract class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getHeadline();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    /** Null when the ad has none. */
    public abstract CharSequence getPrice();

    /** Null when the ad has none. */
    public abstract Double getStarRating();

    /** Null when the ad has none. */
    public abstract CharSequence getStore();

    public abstract VideoController getVideoController();
}
