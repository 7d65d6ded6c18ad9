// Stand-in for the media player's DASH representation that oo0 reads.
package com.google.android.gms.internal.ads;

/** One representation of a DASH stream; a is its format. */
public class ho0 {
    public final dg0 a;

    public ho0(dg0 format) {
        this.a = format;
    }
}
