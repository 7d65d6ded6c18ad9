// Stand-in for the ads SDK: it loads no ad; every request reports to its listener that loading failed.
package com.google.android.gms.ads;

/** Ad events; only onAdFailedToLoad is ever called. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
