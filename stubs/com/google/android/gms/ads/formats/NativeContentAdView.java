// Stand-in for the ads SDK: it loads no ad, so no native ad object is ever made; these types only give the code its shape.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The root view of a content ad layout: a FrameLayout that remembers its asset views. */
public class NativeContentAdView extends FrameLayout {
    private View headlineView;
    private View imageView;
    private View bodyView;
    private View callToActionView;
    private View logoView;
    private View advertiserView;

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public View getImageView() {
        return imageView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setLogoView(View view) {
        logoView = view;
    }

    public View getLogoView() {
        return logoView;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setNativeAd(NativeAd ad) {
    }
}
