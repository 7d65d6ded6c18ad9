// Stand-in for the media player's DASH segment base (multi-segment base) that oo0 extends.
package com.google.android.gms.internal.ads;

import java.util.List;

/**
 * A segment base made of several segments: a is the initialization URI, b the timescale (units per
 * second), d the number of the first segment, e the duration of each segment in timescale units
 * and f the timeline, or null when every segment lasts e. oo0 reads no presentation time offset.
 */
public abstract class mo0 {
    final go0 a;
    final long b;
    final int d;
    final long e;
    final List<po0> f;

    public mo0(go0 initialization, long timescale, long presentationTimeOffset, int startNumber, long duration, List<po0> timeline) {
        this.a = initialization;
        this.b = timescale;
        this.d = startNumber;
        this.e = duration;
        this.f = timeline;
    }

    /** The initialization URI of the representation. */
    public go0 a(ho0 representation) {
        return a;
    }

    /** The number of segments in a period of the given length in microseconds, -1 when unknown. */
    public abstract int a(long periodDurationUs);

    /** The URI of segment number segmentNum of the representation. */
    public abstract go0 a(ho0 representation, int segmentNum);
}
