// Stand-in for the ads SDK: it loads no ad; every request reports to its listener that loading failed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad in the obfuscated spelling (InterstitialAd); it is never loaded. */
public class h {
    private a_2 listener;

    public h(Context context) {
    }

    /** setAdUnitId. */
    public void a(String adUnitId) {
    }

    /** setAdListener. */
    public void a(a_2 listener) {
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

    /** isLoaded: always false. */
    public boolean b() {
        return false;
    }

    /** show: there is nothing to show. */
    public void c() {
    }
}
