// Stand-in for the Google Mobile Ads SDK, which is not served here and is an ad service: a plain
// interstitial. A load answers on the main looper: an ad for a non-empty unit id, a failure for an
// empty one. A shown ad closes at once. Only a test's own call makes a show fail or reports a paid
// event.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;

public class InterstitialAd {

    private static int loadCount;
    private static InterstitialAd lastLoaded;

    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private AdError nextShowError;

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        loadCount++;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id"));
            } else {
                lastLoaded = new InterstitialAd();
                callback.onAdLoaded(lastLoaded);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void show(Activity activity) {
        if (fullScreenContentCallback == null) {
            return;
        }
        if (nextShowError != null) {
            AdError error = nextShowError;
            nextShowError = null;
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(error);
        } else {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }

    /** For tests: the next show fails with this error. */
    public void failNextShow(AdError error) {
        nextShowError = error;
    }

    /** For tests: reports a paid event to the listener. */
    public void reportPaidEvent(AdValue value) {
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(value);
        }
    }

    /** For tests: how many loads have started. */
    public static int getLoadCount() {
        return loadCount;
    }

    /** For tests: the ad the latest successful load gave. */
    public static InterstitialAd getLastLoaded() {
        return lastLoaded;
    }
}
