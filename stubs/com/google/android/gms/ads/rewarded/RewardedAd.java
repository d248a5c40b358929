// Stand-in for the ad network's SDK (Google Mobile Ads). No ad server exists here: a load is filled
// with a placeholder ad 1 s later on the main looper, as a network reply would come, and a shown ad
// plays for 30 s of looper time, earns its reward and is closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        log("load");
        main.postDelayed(() -> {
            loaded = true;
            log("loaded");
            callback.onRewardedAdLoaded();
        }, 1000);
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            log("not loaded, failed to show");
            callback.onRewardedAdFailedToShow(1);
            return;
        }
        loaded = false;
        log("opened");
        callback.onRewardedAdOpened();
        main.postDelayed(() -> {
            // The reward here is an empty RewardItem with no type or amount, unlike the SDK's.
            callback.onUserEarnedReward(new RewardItem() {
            });
            log("closed");
            callback.onRewardedAdClosed();
        }, 30000);
    }

    private void log(String what) {
        Log.i("RewardedAd", what + " " + adUnitId + " @" + Integer.toHexString(hashCode()));
    }
}
