// Stand-in for the ads SDK: it loads no ad; every request reports to its listener that loading failed.
package com.google.android.gms.ads;

/** Ad events in the obfuscated spelling (AdListener); only a(int) is ever called. */
public abstract class a_2 {
    /** onAdClosed. */
    public void a() {
    }

    /** onAdFailedToLoad. */
    public void a(int errorCode) {
    }

    /** onAdLeftApplication. */
    public void c() {
    }

    /** onAdLoaded. */
    public void d() {
    }

    /** onAdOpened. */
    public void e() {
    }
}
