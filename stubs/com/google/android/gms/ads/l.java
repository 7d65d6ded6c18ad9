// Stand-in for the ads SDK: it loads no ad; every request reports to its listener that loading failed.
package com.google.android.gms.ads;

/** Video options in the obfuscated spelling (VideoOptions); nothing plays. */
public class l {
    private l() {
    }

    /** VideoOptions.Builder. */
    public static class a_2 {
        /** setStartMuted. */
        public a_2 a(boolean startMuted) {
            return this;
        }

        /** build(). */
        public l a() {
            return new l();
        }
    }
}
