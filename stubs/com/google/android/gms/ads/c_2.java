// Stand-in for the ads SDK: it loads no ad; every request reports to its listener that loading failed.
package com.google.android.gms.ads;

/** An ad request in the obfuscated spelling (AdRequest); it carries nothing. */
public class c_2 {
    private c_2() {
    }

    /** AdRequest.Builder. */
    public static class a_2 {
        /** build(). */
        public c_2 a() {
            return new c_2();
        }
    }
}
