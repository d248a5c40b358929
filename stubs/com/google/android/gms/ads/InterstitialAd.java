// Stand-in for the ad network's SDK (Google Mobile Ads). No ad server exists here: a load is filled
// with a placeholder ad 1 s later on the main looper, as a network reply would come, and a shown ad
// plays for 30 s of looper time before the user closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    /**
     * The context is ignored here, whereas the SDK's InterstitialAd keeps it to load and show the
     * ad.
     */
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        log("load");
        main.postDelayed(() -> {
            loaded = true;
            log("loaded");
            listener.onAdLoaded();
        }, 1000);
    }

    public void show() {
        if (!loaded) {
            log("not loaded, not shown");
            return;
        }
        loaded = false;
        log("opened");
        listener.onAdOpened();
        main.postDelayed(() -> {
            log("closed");
            listener.onAdClosed();
        }, 30000);
    }

    private void log(String what) {
        Log.i("InterstitialAd", what + " " + adUnitId + " @" + Integer.toHexString(hashCode()));
    }
}
