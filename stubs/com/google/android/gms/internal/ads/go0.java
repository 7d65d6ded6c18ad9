// Stand-in for the media player's DASH ranged URI that oo0 builds.
package com.google.android.gms.internal.ads;

/** A URI with a byte range: start a offset b, length c (-1 when it runs to the end). */
public final class go0 {
    public final String a;
    public final long b;
    public final long c;

    public go0(String uri, long start, long length) {
        this.a = uri;
        this.b = start;
        this.c = length;
    }
}
