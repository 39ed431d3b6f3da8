package com.dalrelio.hairstyles;

import android.app.Application;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

/**
 * The app's Application; getInstance gives it to code that holds no context. It keeps the
 * non-personalised-ads choice that every ad request carries.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private boolean npa;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void setNPA(boolean npa) {
        this.npa = npa;
    }

    public AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (npa) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
