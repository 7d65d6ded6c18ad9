package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

/** oo0: DASH initialization and segment URLs from templates, and the segment count. */
public class oo0Test {

    /**
     * One above Long.MIN_VALUE.
     */
    private static final long TIME_UNSET = -9223372036854775807L;
    private final ho0 representation = new ho0(new dg0("video1", 480000));
    private final to0 init = new to0("init/$RepresentationID$_$Bandwidth$.mp4");
    private final to0 media = new to0("seg/$RepresentationID$/$Bandwidth$/$Number$_$Time$.m4s");

    /** Without a timeline every segment lasts the duration: 2000 units of a 1000/s timescale = 2 s. */
    @Test
    public void withoutTimeline() {
        oo0 template = new oo0(null, 1000, 0, 1, 2000, null, init, media);

        go0 initUri = template.a(representation);
        assertEquals("init/video1_480000.mp4", initUri.a);
        assertEquals(-1L, initUri.c);
        assertEquals("seg/video1/480000/1_0.m4s", template.a(representation, 1).a);
        // Segments are numbered from 1, starting at time 0. Segment 4 starts at (4 - 1) * 2000 =
        // 6000.
        assertEquals("seg/video1/480000/4_6000.m4s", template.a(representation, 4).a);

        // The period length is in microseconds. 10 s at 2 s per segment is 5 segments.
        assertEquals(5, template.a(10000000L));
        // 10.5 s needs a sixth, partial segment.
        assertEquals(6, template.a(10500000L));
        // An unset length gives -1 without a timeline.
        assertEquals(-1, template.a(TIME_UNSET));
    }

    /** With a timeline the segment's start time is taken from it, and its size is the count. */
    @Test
    public void withTimeline() {
        go0 ownInit = new go0("own-init.mp4", 0, 500);
        oo0 template = new oo0(ownInit, 90000, 0, 5,
                0, Arrays.asList(new po0(0), new po0(180000), new po0(270000)), null, media);

        assertSame(ownInit, template.a(representation));
        assertEquals("seg/video1/480000/5_0.m4s", template.a(representation, 5).a);
        // With start number 5, number 7 is the third timeline entry, starting at 270000.
        assertEquals("seg/video1/480000/7_270000.m4s", template.a(representation, 7).a);
        // With a timeline, the count is its size, 3, even when the length is unset.
        assertEquals(3, template.a(TIME_UNSET));
    }
}
