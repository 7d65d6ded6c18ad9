// Stand-in for the media player's DASH segment timeline element that oo0 reads.
package com.google.android.gms.internal.ads;

/** One segment of a timeline: a is its start time, b its duration, both in timescale units. */
public final class po0 {
    public final long a;
    public final long b;

    public po0(long startTime, long duration) {
        this.a = startTime;
        this.b = duration;
    }
}
