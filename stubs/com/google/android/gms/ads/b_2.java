// Stand-in for the ads SDK: it loads no ad; every request reports to its listener that loading failed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Loads native ads in the obfuscated spelling (AdLoader); none ever comes, loading fails. */
public class b_2 {
    private final com.google.android.gms.ads.a_2 listener;

    private b_2(com.google.android.gms.ads.a_2 listener) {
        this.listener = listener;
    }

    /** loadAd: reports a failed load on the main thread. */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** AdLoader.Builder. */
    public static class a_2 {
        private com.google.android.gms.ads.a_2 listener;

        public a_2(Context context, String adUnitId) {
        }

        /** forAppInstallAd. */
        public a_2 a(com.google.android.gms.ads.formats.f.a_2 onLoaded) {
            return this;
        }

        /** forContentAd. */
        public a_2 a(com.google.android.gms.ads.formats.g.a_2 onLoaded) {
            return this;
        }

        /** withNativeAdOptions. */
        public a_2 a(com.google.android.gms.ads.formats.c_2 options) {
            return this;
        }

        /** withAdListener. */
        public a_2 a(com.google.android.gms.ads.a_2 listener) {
            this.listener = listener;
            return this;
        }

        /** build(). */
        public b_2 a() {
            return new b_2(listener);
        }
    }
}
