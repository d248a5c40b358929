// Stand-in for the second ad SDK (Unity Ads), which no reachable registry serves. No ad server
// exists here: the game's two placements are ready 0.5 s after initialize() on the main looper, and
// a shown placement plays for 30 s of looper time, then is ready again.
package com.unity3d.ads;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnityAds {
    /**
     * Only COMPLETED exists here, whereas the SDK's FinishState also has ERROR and SKIPPED.
     */
    public enum FinishState { COMPLETED }

    /**
     * Empty here, while the SDK's UnityAdsError names its error kinds.
     */
    public enum UnityAdsError { }

    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static final Set<String> ready = new HashSet<>();
    private static boolean initialized;
    private static Application process;

    public static boolean isInitialized() {
        state();
        return initialized;
    }

    /**
     * activity and testMode are ignored here, while the SDK serves test ads when testMode is set.
     */
    public static void initialize(Activity activity, String gameId, boolean testMode) {
        state();
        initialized = true;
        Log.i("UnityAds", "initialize " + gameId);
        fillLater("video", 500);
        fillLater("rewardedVideo", 500);
    }

    public static void addListener(IUnityAdsListener listener) {
        state();
        listeners.add(listener);
        Log.i("UnityAds", "addListener");
    }

    public static boolean isReady(String placementId) {
        state();
        return ready.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        state();
        if (!ready.remove(placementId)) {
            Log.i("UnityAds", "not ready, not shown: " + placementId);
            return;
        }
        Log.i("UnityAds", "start " + placementId);
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsStart(placementId);
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Log.i("UnityAds", "finish " + placementId);
            for (IUnityAdsListener listener : listeners) {
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
            fillLater(placementId, 0);
        }, 30000);
    }

    private static void fillLater(final String placementId, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ready.add(placementId);
            Log.i("UnityAds", "ready " + placementId);
            for (IUnityAdsListener listener : listeners) {
                listener.onUnityAdsReady(placementId);
            }
        }, delayMs);
    }

    /**
     * The SDK's state lives as long as the app's process, that is its Application. Robolectric
     * makes a new Application for each test, and so starts Unity afresh.
     */
    private static void state() {
        Application current = ActivityThread.currentApplication();
        if (current != process) {
            process = current;
            initialized = false;
            ready.clear();
            listeners.clear();
        }
    }
}
