// Stand-in for the ads SDK: it loads no ad; every request reports to its listener that loading failed.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view in the obfuscated spelling (AdView); it stays empty. */
public class e_2 extends FrameLayout {
    public e_2(Context context) {
        super(context);
    }

    /** pause. */
    public void b() {
    }

    /** resume. */
    public void c() {
    }
}
