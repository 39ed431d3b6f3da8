/*
 * Tests InterstitialManager through MainActivity. After launch, each test registers a listener
 * that records show, dismiss and failed-show events, then compares InterstitialAd's load count
 * before and after one action. Every test expects exactly one new load, whether after a shown and
 * dismissed ad, a failed show, a paid event, or a show with no ad loaded.
 */
package com.dalrelio.hairstyles.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;

import com.dalrelio.hairstyles.MainActivity;
import com.dalrelio.hairstyles.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    private final List<String> events = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void startWithNoManager() throws Exception {
        // the manager is a process-wide singleton; each test starts the app afresh
        Field singleton = InterstitialManager.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // Passing null as the target writes the static field itself.
        singleton.set(null, null);
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is registered only after launch and idle, so the compared event lists hold
        // only what the test's own action caused.
        InterstitialManager.getInstance(activity).setListeners(new InterstitialManager.FullScreenUserCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                events.add("showed");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                events.add("dismissed");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                events.add("failed " + adError.getMessage());
            }
        });
    }

    private void tapFirstCategory() {
        ((LinearLayout) activity.findViewById(R.id.categoryList)).getChildAt(0).performClick();
    }

    @Test
    public void aTapShowsTheAdAndItsDismissLoadsTheNext() {
        launch();
        // The count is read after launch, so loads from startup are excluded and the difference
        // isolates the tap.
        int loads = InterstitialAd.getLoadCount();
        tapFirstCategory();
        assertEquals(List.of("showed", "dismissed"), events);
        assertEquals(loads + 1, InterstitialAd.getLoadCount());
    }

    @Test
    public void aFailedShowLoadsTheNext() {
        launch();
        int loads = InterstitialAd.getLoadCount();
        // The last loaded ad is told to fail its next show, so the tap is expected to yield one
        // failure entry with the error's message and no showed or dismissed entries.
        InterstitialAd.getLastLoaded().failNextShow(new AdError(3, "no fill"));
        tapFirstCategory();
        assertEquals(List.of("failed no fill"), events);
        assertEquals(loads + 1, InterstitialAd.getLoadCount());
    }

    @Test
    public void aPaidEventLoadsTheNext() {
        launch();
        int loads = InterstitialAd.getLoadCount();
        InterstitialAd.getLastLoaded().reportPaidEvent(new AdValue());
        assertEquals(loads + 1, InterstitialAd.getLoadCount());
    }

    @Test
    public void withNoAdLoadedAShowStartsALoad() {
        // No activity is launched here, so the manager is built from the application and
        // showInterstitial is called with null before any ad has loaded.
        InterstitialManager manager = InterstitialManager.getInstance(RuntimeEnvironment.getApplication());
        int loads = InterstitialAd.getLoadCount();
        manager.showInterstitial(null);
        assertEquals(loads + 1, InterstitialAd.getLoadCount());
    }
}
