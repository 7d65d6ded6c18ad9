// Stand-in for the media player's utility class; only the ceiling division oo0 calls.
package com.google.android.gms.internal.ads;

public final class zq0 {
    private zq0() {
    }

    /** numerator / denominator rounded up. */
    public static long a(long numerator, long denominator) {
        return (numerator + denominator - 1) / denominator;
    }
}
