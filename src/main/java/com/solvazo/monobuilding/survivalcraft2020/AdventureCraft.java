/*
 * Shows AdMob and Unity ads over the activity on a timer. onResume starts a chain of delayed
 * posts, and each link calls showAds about every 120 to 160 s. showAds picks one of two step
 * counters by weekday, and the step decides whether showInterstitial, showVideo or showUnityAd
 * runs. The AdMob show paths read a loaded flag that their load callbacks keep. When no ad is
 * loaded, they request a new load and fall back to a Unity placement. When one is loaded, they
 * show a loading dialog, show the ad 1 s later and hide the dialog at 5 s or on close. All delayed
 * work goes through the handler field, which onPause clears.
 */
package com.solvazo.monobuilding.survivalcraft2020;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mojang.minecraftpe.MainActivity;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.Calendar;
import java.util.Random;

public class AdventureCraft extends MainActivity {
    /**
     * The no-argument constructor binds the handler to the looper of the thread it runs on.
     * onCreate and onResume both run on the main thread, so every post runs on the UI thread.
     */
    private Handler handler;
    private RewardedAd videoAd;
    /**
     * Set true only by a successful load of the instance videoAd holds. Any open, close, reward or
     * failed show clears it, and showVideo reads it to choose between showing the ad and falling
     * back.
     */
    private boolean isVideoLoaded = false;
    private InterstitialAd popup = null;
    /**
     * Set by popup's onAdLoaded and cleared on failed load, open, close or leaving the app.
     * showInterstitial calls popup.show only while it is true.
     */
    private boolean isInterLoaded = false;
    private DialogLoading loading;
    /**
     * Set in showLoadingDialog and cleared in hideDialog. Callers check it before hiding, so when
     * several hide triggers fire (the 5 s timeout, an ad close, onResume), only the first one
     * dismisses the dialog.
     */
    private boolean isShowingDialog = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If this throws, the empty catch also skips creating handler, which is why onResume
            // creates it when it is still null.
            MobileAds.initialize(this, "ADMOB_APP_ID");
            handler = new Handler();
        } catch (Exception e) {
        }
    }

    int rotationStep = 0;

    /**
     * Steps through three shows, then wraps to zero: interstitial, a randomly chosen Unity
     * placement, rewarded video. The counter keeps its place between calls and is separate from
     * defaultStep.
     */
    private void showRotationAd() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    // The counter only changes inside this UI-thread runnable, so two calls cannot
                    // interleave between the increment and the checks.
                    rotationStep++;

                    // Each missed show falls back to a Unity placement inside showInterstitial or
                    // showVideo, so a step still tries some ad.
                    if (rotationStep == 1) {
                        showInterstitial();
                    }
                    if (rotationStep == 2) {
                        if (new Random().nextBoolean()) {
                            showUnityAd(1);
                        } else {
                            showUnityAd(2);
                        }
                    }
                    // The reset comes before the show, so calls 1 to 4 give interstitial, Unity,
                    // video, interstitial.
                    if (rotationStep == 3) {
                        rotationStep = 0;
                        showVideo();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    int defaultStep = 0;

    /**
     * Four-step rotation. Calls 1 to 4 show interstitial, Unity placement 1, rewarded video and
     * Unity placement 2, and call 4 resets the counter so call 5 is an interstitial again. This
     * counter and rotationStep advance independently, so moving between weekday and weekend days
     * picks each rotation up where it stopped.
     */
    private void showDefault() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    defaultStep++;

                    if (defaultStep == 1) {
                        showInterstitial();
                    }
                    if (defaultStep == 2) {
                        showUnityAd(1);
                    }
                    if (defaultStep == 3) {
                        showVideo();
                    }
                    if (defaultStep == 4) {
                        defaultStep = 0;
                        showUnityAd(2);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Schedules one showAds call after a random delay, and that post schedules the next one,
     * forming a chain. onPause removes the pending link, which ends the chain until the next
     * onResume starts a new one.
     */
    private void showAdRepeat() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    // nextInt(40000) yields 0 to 39999, so the delay is 120000 to 159999 ms. For
                    // example, a draw of 25000 gives 145 s.
                    final int time = 120000 + new Random().nextInt(40000);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            showAds();
                            // Rescheduling only from inside the post that fired keeps exactly one
                            // pending link per chain.
                            showAdRepeat();
                        }
                    }, time);
                }
            });
        } catch (Exception e) {
        }
    }

    public void showAds() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        // Calendar.getInstance uses the device's default time zone and locale, so
                        // the weekday is the local one.
                        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
                        // Friday to Sunday use the three-step rotation, other days the four-step one
                        switch (currentDay) {
                            case Calendar.SATURDAY:
                                showRotationAd();
                                break;
                            case Calendar.SUNDAY:
                                showRotationAd();
                                break;
                            case Calendar.FRIDAY:
                                showRotationAd();
                                break;
                            default:
                                showDefault();
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    private void showLoadingDialog() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Each show builds a new dialog and stores it in loading, replacing the
                    // earlier reference. hideDialog dismisses only the dialog this field holds.
                    loading = new DialogLoading(AdventureCraft.this);
                    loading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // With the dialog not cancelable, the back key cannot dismiss it, so only
                    // hideDialog removes it.
                    loading.setCancelable(false);
                    loading.show();
                    isShowingDialog = true;
                }
            });
        } catch (Exception e) {
        }
    }

    private void hideDialog() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Precondition: showLoadingDialog has run so that loading is set. Every caller
                    // checks isShowingDialog first.
                    loading.dismiss();
                    isShowingDialog = false;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Loads are delayed 2 s after a resume. A pause within that window drops the post, and the
     * next resume posts it again.
     */
    private void initAds() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            loadInterstitial();
                            videoAd = createAndLoadRewardedAd();
                            initUnityAds();
                        }
                    }, 2000);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A RewardedAd loads and shows once, so each reload needs a fresh instance. isVideoLoaded is
     * set only by this load callback, and only for the instance that videoAd still holds.
     */
    public RewardedAd createAndLoadRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(this, "ADMOB_REWARDED_AD_UNIT_ID");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                Log.d("AdventureCraft", "Ad successfully loaded.");
                // A replaced instance can still finish loading. Without this identity check, its
                // success would mark the newer instance as loaded. The check relies on the caller
                // storing the returned instance in videoAd before the load completes.
                if (videoAd == rewardedAd) {
                    isVideoLoaded = true;
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // A failed load leaves isVideoLoaded false and schedules no retry. The next
                // showVideo miss creates a fresh instance instead.
                Log.d("AdventureCraft", "Ad loadFail= " + errorCode);
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    private void showVideo() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.d("AdventureCraft", "?_load= " + isVideoLoaded);
                    if (isVideoLoaded) {
                        // The dialog appears at once and the ad 1 s later, so the spinner covers
                        // the gap.
                        showLoadingDialog();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                RewardedAdCallback adCallback = new RewardedAdCallback() {
                                    @Override
                                    public void onRewardedAdOpened() {
                                        isVideoLoaded = false;
                                    }

                                    @Override
                                    public void onRewardedAdClosed() {
                                        Log.d("AdventureCraft", "onRewardedAdClosed -> reload");
                                        isVideoLoaded = false;
                                        // The shown instance cannot be reused, so closing starts a
                                        // fresh load. The dialog is hidden here if the 5 s timeout
                                        // has not already done so.
                                        videoAd = createAndLoadRewardedAd();
                                        if (isShowingDialog) {
                                            hideDialog();
                                        }
                                    }

                                    @Override
                                    public void onUserEarnedReward(RewardItem reward) {
                                        isVideoLoaded = false;
                                    }

                                    @Override
                                    public void onRewardedAdFailedToShow(int errorCode) {
                                        isVideoLoaded = false;
                                        Log.d("AdventureCraft", "onRewardedAdFailedToShow= " + errorCode);
                                    }
                                };
                                videoAd.show(AdventureCraft.this, adCallback);
                            }
                        }, 1000);

                        // This timeout hides the dialog even if the ad never opens or closes, for
                        // example when show fails at the 1 s mark.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (isShowingDialog) {
                                    hideDialog();
                                }
                            }
                        }, 5000);

                    } else {
                        // Replacing videoAd also makes any in-flight load of the old instance
                        // irrelevant, because its callback fails the identity check. Unity
                        // placement 2 is shown instead.
                        videoAd = createAndLoadRewardedAd();
                        showUnityAd(2);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void loadInterstitial() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {

                    // The listener is attached once to a single reused popup. Later calls only
                    // request another load on it.
                    if (popup == null) {
                        popup = new InterstitialAd(AdventureCraft.this);
                        popup.setAdUnitId("ADMOB_INTERSTITIAL_AD_UNIT_ID");
                        popup.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                isInterLoaded = false;
                                // Reloading right after close lets a later showInterstitial find
                                // isInterLoaded true.
                                popup.loadAd(new AdRequest.Builder().build());
                                if (isShowingDialog) {
                                    hideDialog();
                                }
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                isInterLoaded = false;
                                super.onAdFailedToLoad(errorCode);
                            }

                            @Override
                            public void onAdLeftApplication() {
                                isInterLoaded = false;
                                super.onAdLeftApplication();
                            }

                            @Override
                            public void onAdOpened() {
                                isInterLoaded = false;
                                super.onAdOpened();
                            }

                            @Override
                            public void onAdLoaded() {
                                isInterLoaded = true;
                                super.onAdLoaded();
                            }
                        });
                    }
                    popup.loadAd(new AdRequest.Builder().build());
                }
            });
        } catch (Exception e) {
        }
    }

    private void showInterstitial() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (isInterLoaded) {
                        showLoadingDialog();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                popup.show();
                            }
                        }, 1000);

                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (isShowingDialog) {
                                    hideDialog();
                                }
                            }
                        }, 5000);

                    } else {
                        // Requests another load so a later step may find an ad ready, then falls
                        // back to Unity placement 1.
                        popup.loadAd(new AdRequest.Builder().build());
                        showUnityAd(1);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void initUnityAds() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {

                    // This check keeps later calls from initializing again or registering a second
                    // listener.
                    if (!UnityAds.isInitialized()) {
                        // The false argument turns off test mode.
                        UnityAds.initialize(AdventureCraft.this, "UNITY_GAME_ID", false);
                        // The listener only logs errors. Readiness is polled with isReady in
                        // showUnityAd instead.
                        UnityAds.addListener(new IUnityAdsListener() {
                            @Override
                            public void onUnityAdsStart(String s) {
                            }

                            @Override
                            public void onUnityAdsReady(String s) {
                            }

                            @Override
                            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                            }

                            @Override
                            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                                Log.d("AdventureCraft", "onUnityAdsError:" + s);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A type of 1 selects the "video" placement and any other value selects "rewardedVideo". If
     * that placement is not ready, nothing is shown and there is no further fallback, so a step
     * can end with no ad.
     */
    private void showUnityAd(final int type) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    String placementId;
                    if (type == 1) {
                        placementId = "video";
                    } else {
                        placementId = "rewardedVideo";
                    }

                    if (UnityAds.isReady(placementId)) {
                        UnityAds.show(AdventureCraft.this, placementId);
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Null here only if onCreate's try block threw before creating the handler.
        if (handler == null) {
            handler = new Handler();
        }
        // Until the loads have run, each resume schedules them; onPause drops a pending run.
        if (popup == null) {
            initAds();
        }
        // The only start of a chain, so one runs while the activity is resumed.
        showAdRepeat();
        // A pause before the show or its 5 s timeout dropped them, so the dialog is hidden here.
        if (isShowingDialog) {
            hideDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Passing null removes every pending post on this handler: the next showAdRepeat link,
            // a pending initAds load, and any delayed show or dialog timeout.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
