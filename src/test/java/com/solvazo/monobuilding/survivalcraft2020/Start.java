/*
 * Steps the main looper in slices of STEP ms and, after each slice, prints the new log lines of
 * the TAGS only, then any change in the latest dialog's visibility, then the pause or resume when
 * its time comes, so every printed time is a multiple of STEP.
 */
package com.solvazo.monobuilding.survivalcraft2020;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Set;

/**
 * The start, not a test (the test command leaves it out): Robolectric stands for Android and
 * launches AdventureCraft from the manifest, the main looper runs through -Dminutes simulated
 * minutes (default 10) with one pause and resume halfway, and the app's and the stand-ins' log
 * lines and the loading dialog are printed at looper time. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final Set<String> TAGS =
            Set.of("AdventureCraft", "MobileAds", "InterstitialAd", "RewardedAd", "UnityAds");
    private static final long STEP = 100;

    @Test
    public void run() {
        long end = Long.getLong("minutes", 10) * 60_000;
        // The pause and resume below match ms exactly, so half is kept a multiple of STEP. With 10
        // minutes, end is 600 000, the pause comes at 300 000 and the resume at 310 000. With 0
        // minutes, the single pass at 0 pauses and never resumes.
        long half = end / 2 / STEP * STEP;
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<AdventureCraft> controller = Robolectric.buildActivity(AdventureCraft.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        print(0, "launch " + controller.getIntent().getComponent().getClassName());
        controller.setup();
        int printed = 0;
        boolean dialogShowing = false;
        for (long ms = 0; ms <= end; ms += STEP) {
            // There is no idling at 0, so what setup() logged prints at 00:00.0.
            if (ms > 0) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(STEP));
            }
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            // printed carries over between slices, so each log line is looked at once.
            for (; printed < logs.size(); printed++) {
                if (TAGS.contains(logs.get(printed).tag)) {
                    print(ms, logs.get(printed).tag + ": " + logs.get(printed).msg);
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is watched, and only a change in its state is printed.
            if (dialogShowing != (dialog != null && dialog.isShowing())) {
                dialogShowing = !dialogShowing;
                print(ms, dialogShowing ? "loading dialog shown" : "loading dialog hidden");
            }
            if (ms == half) {
                print(ms, "pause");
                controller.pause();
            } else if (ms == half + 10_000) {
                print(ms, "resume");
                controller.resume();
            }
        }
    }

    private static void print(long ms, String line) {
        // Minutes, then seconds to a tenth padded to four characters: 65 300 ms prints 01:05.3.
        System.out.printf("%02d:%04.1f  %s%n", ms / 60_000, ms % 60_000 / 1000.0, line);
    }
}
