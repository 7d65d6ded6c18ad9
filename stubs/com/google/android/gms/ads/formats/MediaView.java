// Stand-in for the ads SDK: it loads no ad, so no native ad object is ever made; these types only give the code its shape.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The media area of a native ad: an empty view that layouts can hold. */
public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
