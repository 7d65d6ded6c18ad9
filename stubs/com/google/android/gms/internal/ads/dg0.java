// Stand-in for the media player's track format that oo0 reads.
package com.google.android.gms.internal.ads;

/** A track format: b is its id, c its bitrate in bits per second. */
public final class dg0 {
    public final String b;
    public final int c;

    public dg0(String id, int bitrate) {
        this.b = id;
        this.c = bitrate;
    }
}
