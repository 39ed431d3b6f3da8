/*
 * Keeps one interstitial ad loaded for the whole app and shows it on request. The single instance
 * loads an ad as soon as it is built, using the context from the first getInstance call and the
 * shared ad request from MyApplication. Each loaded ad gets callbacks that clear it and start a
 * new load when it is dismissed or fails to show, and a paid event also starts a load. When no ad
 * is ready, showInterstitial shows nothing and only starts a new load.
 */
package com.dalrelio.hairstyles.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dalrelio.hairstyles.MyApplication;
import com.dalrelio.hairstyles.R;

public class InterstitialManager {
    private static final String LOG = "interst_log";
    private static InterstitialManager singleton;
    private InterstitialAd mInterstitialAd;
    protected Context context;
    private String interstitialAdUnitId;
    private int failedCounter;

    private InterstitialManager(Context context) {
        createInterstitial(context);
    }

    public static InterstitialManager getInstance(Context context) {
        // Only the first call builds the manager, so contexts passed in later calls are not used.
        if (singleton == null) {
            singleton = new InterstitialManager(context);
        }
        return singleton;
    }

    private void createInterstitial(Context context) {
        this.context = context;
        interstitialAdUnitId = context.getString(R.string.INTERSTITIAL_AD_UNIT_ID);
        loadInterstitial();
    }

    private void loadInterstitial() {
        AdRequest adRequest = MyApplication.getInstance().getAdRequest();
        InterstitialAd.load(context, interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Clearing the ad makes showInterstitial fall back to loading; no retry is
                        // started from here.
                        mInterstitialAd = null;
                        ++failedCounter;
                        Log.i("INTER", "onAdFailedToLoad");
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        Log.i("INTER", "onAdLoaded");
                        mInterstitialAd = interstitialAd;
                        // Each new ad starts with the default callback, so listeners set through
                        // setListeners apply only to the ad that was loaded when it was called.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenCallbackListener());
                        mInterstitialAd.setOnPaidEventListener(new OnPaidListener());
                    }
                });
    }


    public void showInterstitial(Activity activity) {
        if (mInterstitialAd != null) {
            Log.i("INTER", "showInterstitial");
            mInterstitialAd.show(activity);
        } else {
            // The caller gets no ad this time; a later call may show the result of this load.
            loadInterstitial();
        }
    }

    protected class FullScreenCallbackListener extends FullScreenContentCallback {

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            Log.i("INTER", "onAdFailedToShowFullScreenContent");
            mInterstitialAd = null;
            loadInterstitial();

        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Log.i("INTER", "onAdDismissedFullScreenContent");
            mInterstitialAd = null;
            loadInterstitial();
        }

    }

    /**
     * Does nothing unless an ad is loaded, so call it after loading and before showing. Each
     * override calls super first, so the clear-and-reload steps still run before the caller's
     * callback.
     */
    public void setListeners(FullScreenUserCallback fullScreenUserCallback) {
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenCallbackListener() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    fullScreenUserCallback.onAdFailedToShowFullScreenContent(adError);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    fullScreenUserCallback.onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    fullScreenUserCallback.onAdShowedFullScreenContent();
                }

            });

        }
    }

    protected class OnPaidListener implements OnPaidEventListener {
        @Override
        public void onPaidEvent(@NonNull AdValue adValue) {
            Log.i("INTER", "onPaidEvent");
            loadInterstitial();
        }
    }

    /**
     * Every method is empty, so callers override only the events they need.
     */
    public static class FullScreenUserCallback {
        public void onAdFailedToShowFullScreenContent(AdError adError) {
        }

        public void onAdDismissedFullScreenContent() {
        }

        public void onAdShowedFullScreenContent() {
        }
    }
}
