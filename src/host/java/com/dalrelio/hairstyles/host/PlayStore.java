package com.dalrelio.hairstyles.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBillingService;

/**
 * Registers the stand-in Play Store billing service for the billing library's bind intent, as a
 * device's Play Store would be. The start and the tests use it alike.
 */
public final class PlayStore {

    private PlayStore() {
    }

    public static PlayStoreBillingService install(Application app) {
        PlayStoreBillingService store = new PlayStoreBillingService(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }
}
