// Stand-in for the media player's DASH segment timeline element that oo0 reads.
package com.google.android.gms.internal.ads;

/** One segment of a timeline: a is its start time in timescale units (all oo0 reads of it). */
public final class po0 {
    public final long a;

    public po0(long startTime) {
        this.a = startTime;
    }
}
