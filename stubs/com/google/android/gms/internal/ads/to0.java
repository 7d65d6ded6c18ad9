// Stand-in for the media player's DASH URL template that oo0 fills.
package com.google.android.gms.internal.ads;

/**
 * A DASH URL template: $RepresentationID$, $Number$, $Bandwidth$ and $Time$ are replaced by their
 * values, $$ by one $; any other text is kept as it is.
 */
public final class to0 {
    private final String template;

    public to0(String template) {
        this.template = template;
    }

    /** The URL for the given representation id, segment number, bandwidth and start time. */
    public String a(String representationId, int segmentNumber, int bandwidth, long time) {
        StringBuilder url = new StringBuilder();
        int i = 0;
        while (i < template.length()) {
            int start = template.indexOf('$', i);
            int end = start < 0 ? -1 : template.indexOf('$', start + 1);
            if (end < 0) {
                url.append(template, i, template.length());
                break;
            }
            url.append(template, i, start);
            String identifier = template.substring(start + 1, end);
            if (identifier.isEmpty()) {
                url.append('$');
            } else if (identifier.equals("RepresentationID")) {
                url.append(representationId);
            } else if (identifier.equals("Number")) {
                url.append(segmentNumber);
            } else if (identifier.equals("Bandwidth")) {
                url.append(bandwidth);
            } else if (identifier.equals("Time")) {
                url.append(time);
            } else {
                // Not an identifier: the $ is plain text, and the search goes on after it.
                url.append('$');
                i = start + 1;
                continue;
            }
            i = end + 1;
        }
        return url.toString();
    }
}
