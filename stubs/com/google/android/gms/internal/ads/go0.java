// Stand-in for the media player's DASH ranged URI that oo0 builds.
package com.google.android.gms.internal.ads;

/** A URI a with a byte range; c is its length (-1 when it runs to the end). oo0 starts every range at 0. */
public final class go0 {
    public final String a;
    public final long c;

    public go0(String uri, long start, long length) {
        this.a = uri;
        this.c = length;
    }
}
