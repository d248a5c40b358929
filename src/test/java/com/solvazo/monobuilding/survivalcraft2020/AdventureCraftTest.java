package com.solvazo.monobuilding.survivalcraft2020;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** Launches AdventureCraft as Android does and reads what happened from the log and the dialog. */
@RunWith(RobolectricTestRunner.class)
public class AdventureCraftTest {
    private static final String APP = "com.solvazo.monobuilding.survivalcraft2020";
    /**
     * Uptime of the latest launch(). A second launch in one test moves it, so later idleTo()
     * targets count from the second launch.
     */
    private long start;
    /**
     * A Calendar.DAY_OF_WEEK constant. mockDay's answer reads it on every getInstance() call, so
     * changing it switches the day for all later calls.
     */
    private int today;

    private static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(APP);
    }

    private ActivityController<AdventureCraft> launch() {
        start = SystemClock.uptimeMillis();
        return Robolectric.buildActivity(AdventureCraft.class, launchIntent()).setup();
    }

    /** Runs the main looper up to this many ms after the launch. */
    private void idleTo(long ms) {
        // Idles only the gap still left: after a launch at uptime 100, idleTo(2_000) runs 2 000
        // ms, and a following idleTo(3_000) runs 1 000 ms more.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(start + ms - SystemClock.uptimeMillis()));
    }

    /** Calendar.getInstance() answers a calendar on the day in {@link #today}. */
    private MockedStatic<Calendar> mockDay() {
        // CALLS_REAL_METHODS keeps Calendar's other statics real, so only getInstance() is
        // stubbed; the mock lasts until the caller closes it.
        MockedStatic<Calendar> calendar = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
        calendar.when(Calendar::getInstance).thenAnswer(invocation -> {
            Calendar day = new GregorianCalendar();
            day.set(Calendar.DAY_OF_WEEK, today);
            return day;
        });
        return calendar;
    }

    private void showAdsAt(long ms, int day, AdventureCraft activity) {
        // Idling first lets the tasks due before this step run under the previous day; only calls
        // made from here on see the new one.
        idleTo(ms);
        today = day;
        activity.showAds();
    }

    private static List<String> logs(String tag, String prefix) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // The trailing space in prefixes such as "load " keeps "loaded" lines out. The kept
            // remainder names the ad unit and the ad object's hash, so two equal entries mean the
            // same object.
            if (item.msg.startsWith(prefix)) {
                found.add(item.msg.substring(prefix.length()));
            }
        }
        return found;
    }

    /** The ads shown so far, in order: an AdMob ad by its class, a Unity ad by its placement. */
    private static List<String> shows() {
        List<String> shows = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("opened ")) {
                shows.add(item.tag);
            } else if (item.tag.equals("UnityAds") && item.msg.startsWith("start ")) {
                shows.add(item.msg.substring(6));
            }
        }
        return shows;
    }

    @Test
    public void startLaunchesTheManifestsLauncherAndInitializesTheAdNetwork() {
        assertEquals(AdventureCraft.class.getName(), launchIntent().getComponent().getClassName());
        assertEquals(APP, launch().get().getPackageName());
        assertEquals(1, logs("MobileAds", "initialize ").size());
        // The first task the launch leaves on the main looper is due exactly 2 s after it; a task
        // due sooner would be returned instead.
        assertEquals(Duration.ofMillis(start + 2_000), shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void adsLoadTwoSecondsAfterStartAndUnityIsInitializedOnce() {
        launch();
        idleTo(2_000);
        assertEquals(1, logs("InterstitialAd", "load ").size());
        assertEquals(1, logs("RewardedAd", "load ").size());
        assertEquals(1, logs("UnityAds", "initialize ").size());
        // A second launch in the same process finds Unity initialized and adds no second listener.
        launch();
        idleTo(2_000);
        assertEquals(2, logs("InterstitialAd", "load ").size());
        assertEquals(1, logs("UnityAds", "initialize ").size());
        assertEquals(1, logs("UnityAds", "addListener").size());
    }

    @Test
    public void timedChainShowsEvery120To160SecondsAndEachRunPostsTheNext() {
        launch();
        idleTo(119_999);
        assertEquals(0, shows().size());
        // One chain runs, its AdMob ad shown 1 s after the step.
        idleTo(161_500);
        assertEquals(1, shows().size());
        idleTo(239_999);
        assertEquals(1, shows().size());
        // 321.5 s is 160 s + 160 s at the latest, plus the 1 s before the show and 0.5 s of slack.
        // 239.999 s is just under 240 s, the earliest second run (120 s + 120 s).
        idleTo(321_500);
        assertEquals(2, shows().size());
    }

    @Test
    public void fridayToSundayStepThroughTheThreeStepRotation() {
        try (MockedStatic<Calendar> calendar = mockDay()) {
            AdventureCraft activity = launch().get();
            int[] days = {Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY, Calendar.FRIDAY};
            for (int i = 0; i < days.length; i++) {
                // Steps come at 3, 15, 27 and 39 s; idling to 40.1 s lets the last step's AdMob
                // show, due 1 s later, run.
                showAdsAt(3_000 + 12_000 * i, days[i], activity);
            }
            idleTo(40_100);
            List<String> shows = shows();
            assertEquals(4, shows.size());
            assertEquals("InterstitialAd", shows.get(0));
            // The second step may play either Unity placement, so both are accepted.
            assertTrue(List.of("video", "rewardedVideo").contains(shows.get(1)));
            assertEquals(List.of("RewardedAd", "InterstitialAd"), shows.subList(2, 4));
        }
    }

    @Test
    public void otherDaysStepThroughTheFourStepCycleWithACounterOfTheirOwn() {
        try (MockedStatic<Calendar> calendar = mockDay()) {
            AdventureCraft activity = launch().get();
            // One Friday step first, at 3 s, to show that it leaves the other days' counter at its
            // start.
            showAdsAt(3_000, Calendar.FRIDAY, activity);
            int[] days = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.MONDAY};
            for (int i = 0; i < days.length; i++) {
                // Monday at 36 s finds the interstitial reloaded: opened at 4 s, closed at 34 s,
                // filled again at 35 s.
                showAdsAt(36_000 + 12_000 * i, days[i], activity);
            }
            idleTo(85_100);
            // Monday restarts with an interstitial although Friday showed one, and the second
            // Monday, after Thursday, starts the cycle again.
            assertEquals(List.of("InterstitialAd", "InterstitialAd", "video", "RewardedAd", "rewardedVideo",
                    "InterstitialAd"), shows());
        }
    }

    @Test
    public void interstitialShowsBehindTheDialogHiddenAt5sAndTheSameAdReloadsOnClose() {
        AdventureCraft activity = launch().get();
        idleTo(3_000);
        activity.showAds(); // the first step of either rotation
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogLoading && dialog.isShowing());
        // The AdMob show comes 1 s after the step, so there is nothing by 3.999 s and the
        // interstitial by 4.1 s.
        idleTo(3_999);
        assertTrue(shows().isEmpty());
        idleTo(4_100);
        assertEquals(List.of("InterstitialAd"), shows());
        // The dialog stays up until 5 s after the step at 3 s, while the ad opened at 4 s plays
        // until 34 s.
        idleTo(7_999);
        assertTrue(dialog.isShowing());
        idleTo(8_100);
        assertFalse(dialog.isShowing());
        assertTrue(logs("InterstitialAd", "closed ").isEmpty());
        idleTo(34_100);
        List<String> loads = logs("InterstitialAd", "load ");
        assertEquals(2, loads.size());
        // The reload on close uses the same InterstitialAd, so its message, hash included, matches
        // the first.
        assertEquals(loads.get(0), loads.get(1));
    }

    @Test
    public void rewardedVideoShowsBehindTheDialogAndAFreshAdTakesItsPlaceOnClose() {
        try (MockedStatic<Calendar> calendar = mockDay()) {
            AdventureCraft activity = launch().get();
            showAdsAt(3_000, Calendar.FRIDAY, activity);
            showAdsAt(10_000, Calendar.FRIDAY, activity);
            showAdsAt(20_000, Calendar.FRIDAY, activity); // the rewarded video's step
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            idleTo(20_999);
            assertTrue(logs("RewardedAd", "opened ").isEmpty());
            idleTo(21_100);
            assertEquals(1, logs("RewardedAd", "opened ").size());
            idleTo(51_100);
            List<String> loads = logs("RewardedAd", "load ");
            assertEquals(2, loads.size());
            // The close at 51 s (opened at 21 s plus 30 s) brings a load from another RewardedAd
            // object, hence a different hash.
            assertNotEquals(loads.get(0), loads.get(1));
            for (int step = 0; step < 3; step++) {
                // Steps at 55, 65 and 75 s bring the rotation back to the rewarded step, whose
                // show at 76 s must use the fresh ad.
                showAdsAt(55_000 + 10_000 * step, Calendar.FRIDAY, activity);
            }
            idleTo(76_100);
            assertEquals(List.of(loads.get(0), loads.get(1)), logs("RewardedAd", "opened "));
        }
    }

    @Test
    public void unityStandsInForAdMobAdsNotYetFilledAndSkipsAPlacementNotReady() {
        try (MockedStatic<Calendar> calendar = mockDay()) {
            AdventureCraft activity = launch().get();
            // Unity is ready at 2.5 s; the AdMob loads of 2 s are filled at 3 s.
            showAdsAt(2_600, Calendar.MONDAY, activity);
            // The first Monday step finds the interstitial unfilled, requests it again and plays
            // Unity "video" instead.
            assertEquals(2, logs("InterstitialAd", "load ").size());
            assertEquals(List.of("video"), shows());
            activity.showAds(); // Unity "video" still plays
            assertEquals(List.of("video"), shows());
            activity.showAds();
            // The third step's rewarded ad is unfilled too, so "rewardedVideo" stands in and a
            // second rewarded load follows.
            assertEquals(2, logs("RewardedAd", "load ").size());
            assertEquals(List.of("video", "rewardedVideo"), shows());
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void loadingDialogIsATitlelessUncancelableTransparent40dpSpinner() {
        AdventureCraft activity = launch().get();
        idleTo(3_000);
        activity.showAds();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertFalse(shadowOf(dialog).isCancelable());
        ColorDrawable background = (ColorDrawable) dialog.getWindow().getDecorView().getBackground();
        assertEquals(Color.TRANSPARENT, background.getColor());
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The content view's first child is a layout that holds the spinner as its first child;
        // the casts fail if that tree changes.
        ProgressBar spinner = (ProgressBar) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spinner.getLayoutParams();
        // 40 dp in pixels at the test display's density; at a density of 2.0 this would be 80.
        int px = Math.round(40 * activity.getResources().getDisplayMetrics().density);
        assertEquals(px, params.width);
        assertEquals(px, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
    }

    @Test
    public void pauseDropsThePendingChainAndShowAndResumeStartsOneAndHidesTheDialog() {
        ActivityController<AdventureCraft> controller = launch();
        idleTo(3_000);
        controller.get().showAds();
        // Pause at 3.5 s, before the show due at 4 s.
        idleTo(3_500);
        controller.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 164.5 s is the resume at 3.5 s, plus the 160 s longest delay, plus 1 s to the show.
        // Exactly one show means the dropped step never showed and the resume started one chain.
        idleTo(164_500);
        assertEquals(1, shows().size());
    }

    @Test
    public void pauseWithinTheFirstTwoSecondsDropsTheLoads() {
        ActivityController<AdventureCraft> controller = launch();
        // Pause at 1 s, before the loads due at 2 s; 5 s leaves room for any load that was kept.
        idleTo(1_000);
        controller.pause();
        idleTo(5_000);
        assertTrue(logs("InterstitialAd", "load ").isEmpty());
        assertTrue(logs("RewardedAd", "load ").isEmpty());
        assertTrue(logs("UnityAds", "initialize ").isEmpty());
    }

    @Test
    public void closeHidesTheDialogWhenAPauseDroppedItsTimeout() {
        ActivityController<AdventureCraft> controller = launch();
        idleTo(3_000);
        controller.get().showAds();
        idleTo(4_100);
        controller.pause(); // the ad's screen covers the app
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleTo(8_000);
        assertTrue(dialog.isShowing());
        idleTo(34_100);
        assertFalse(dialog.isShowing());
    }
}
