/*
 * Describes segment requests by filling templates instead of listing each segment. Initialization
 * uses template g when it is set, and the superclass rule otherwise. The segment count comes from
 * the timeline list f when there is one, and from the period duration otherwise. Each media
 * segment fills template h with its number and start time.
 */
package com.google.android.gms.internal.ads;

import java.util.List;

public final class oo0 extends mo0 {
    final to0 g;
    final to0 h;

    public oo0(go0 initialization, long timescale, long presentationTimeOffset, int startNumber, long duration, List<po0> timeline, to0 initializationTemplate, to0 mediaTemplate) {
        super(initialization, timescale, presentationTimeOffset, startNumber, duration, timeline);
        this.g = initializationTemplate;
        this.h = mediaTemplate;
    }

    @Override // com.google.android.gms.internal.ads.mo0
    public final go0 a(ho0 representation) {
        to0 template = this.g;
        if (template != null) {
            dg0 format = representation.a;
            // The initialization template is filled with format fields b and c, segment number 0
            // and time 0.
            return new go0(template.a(format.b, 0, format.c, 0L), 0L, -1L);
        }
        return super.a(representation);
    }

    @Override // com.google.android.gms.internal.ads.mo0
    public final int a(long periodDurationUs) {
        List<po0> list = this.f;
        if (list != null) {
            return list.size();
        }
        if (periodDurationUs != -9223372036854775807L) {
            // Without a list, e is scaled as e * 1000000 / b before going to zq0.a with the period
            // duration; e = 180000 and b = 90000 give 2000000.
            return (int) zq0.a(periodDurationUs, (this.e * 1000000L) / this.b);
        }
        // -1 marks an unknown count: there is no list and the period duration is the unset
        // sentinel.
        return -1;
    }

    @Override // com.google.android.gms.internal.ads.mo0
    public final go0 a(ho0 representation, int segmentNum) {
        List<po0> list = this.f;
        // The segment number is made relative to d. The list's entry is used when present;
        // otherwise the start time is (segmentNum - d) * e.
        long startTime = list != null ? list.get(segmentNum - this.d).a : (segmentNum - this.d) * this.e;
        to0 template = this.h;
        dg0 format = representation.a;
        return new go0(template.a(format.b, segmentNum, format.c, startTime), 0L, -1L);
    }
}
