// Stand-in for the ads SDK: it loads no ad, so no native ad object is ever made; these types only give the code its shape.
package com.google.android.gms.ads.formats;

import java.util.List;

/** A native content ad in the obfuscated spelling (NativeContentAd). */
public abstract class g extends b_2 {
    /** OnContentAdLoadedListener. */
    public interface a_2 {
        void a(g ad);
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
    public abstract List<b_2.b_3> f();

    /** Logo, or null. */
    public abstract b_2.b_3 g();
}
