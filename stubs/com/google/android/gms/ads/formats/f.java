// Stand-in for the ads SDK: it loads no ad, so no native ad object is ever made; these types only give the code its shape.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.k;

import java.util.List;

/** A native app install ad in the obfuscated spelling (NativeAppInstallAd). */
public abstract class f extends b_2 {
    /** OnAppInstallAdLoadedListener. */
    public interface a_2 {
        void a(f ad);
    }

    /** Body. */
    public abstract CharSequence b();

    /** Call to action. */
    public abstract CharSequence c();

    /** Headline. */
    public abstract CharSequence d();

    /** Icon. */
    public abstract b_2.b_3 e();

    /** Images. */
    public abstract List<b_2.b_3> f();

    /** Price, or null. */
    public abstract CharSequence g();

    /** Star rating, or null. */
    public abstract Double h();

    /** Store, or null. */
    public abstract CharSequence i();

    /** Video controller. */
    public abstract k j();
}
