// Stand-in for the ads SDK: it loads no ad, so no native ad object is ever made; these types only give the code its shape.
package com.google.android.gms.ads.formats;

import java.util.List;

/** A native content ad. */
public abstract class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public abstract CharSequence getAdvertiser();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract CharSequence getHeadline();

    public abstract List<NativeAd.Image> getImages();

    /** Null when the ad has none. */
    public abstract NativeAd.Image getLogo();
}
