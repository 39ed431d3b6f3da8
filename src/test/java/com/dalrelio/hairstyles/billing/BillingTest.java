/*
 * Runs the app's BillingCore objects against the billing service that PlayStore.install registers,
 * a fresh one per test, and records each listener callback as a string. The tests cover reporting
 * on connect, price lookup, buy and replace intents, result handling, unbinding and the end-to-end
 * effect on MainActivity.
 */
package com.dalrelio.hairstyles.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.android.vending.billing.PlayStoreBillingService;
import com.dalrelio.hairstyles.MainActivity;
import com.dalrelio.hairstyles.R;
import com.dalrelio.hairstyles.billing.listener.BillingListener;
import com.dalrelio.hairstyles.billing.subscribe.SubscribeType;
import com.dalrelio.hairstyles.host.PlayStore;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private PlayStoreBillingService store;
    private Activity activity;

    private final BillingListener listener = new BillingListener() {
        @Override
        public void onSubscribedInitialized(boolean isSubscribed, SubscribeType subscribeType, String subscribeTag) {
            events.add("subscribedInitialized " + isSubscribed + " " + subscribeType + " " + subscribeTag);
        }

        @Override
        public void onSubscribedCallback(SubscribeType subscribeType) {
            events.add("subscribedCallback");
        }

        @Override
        public void onPurchasesInitialized() {
            events.add("purchasesInitialized");
        }

        @Override
        public void onPurchasesCallback() {
            events.add("purchasesCallback");
        }
    };

    @Before
    public void setUp() {
        // AsyncTask work then runs synchronously on the calling thread, so the billing library's
        // background steps finish while the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Installed before any activity exists, so the first bind resolves to this service.
        store = PlayStore.install(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private BillingCore init(BillingCore billing) {
        billing.init(listener);
        // Binding and the listener calls are delivered when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return billing;
    }

    @Test
    public void withNothingOwnedOnlyTheSubscriptionStateIsReported() {
        init(BillingFactory.getSubscribe(activity));
        init(BillingFactory.getPurchases(activity));
        assertTrue(events.contains("subscribedInitialized false MONTH subscription_1_month"));
        // The subscription object reports even when nothing is owned, with its type and tag. The
        // purchases object stays silent while the item is not owned.
        assertFalse(events.contains("purchasesInitialized"));
    }

    @Test
    public void anOwnedItemIsReported() throws Exception {
        store.addOwned("no_ads", "inapp");
        init(BillingFactory.getPurchases(activity));
        assertTrue(events.contains("purchasesInitialized"));
    }

    @Test
    public void thePriceComesFromTheStoreOrFallsBack() throws Exception {
        BillingCore purchases = init(BillingFactory.getPurchases(activity));
        assertEquals("9.99$", purchases.getPrice());
        store.addProduct("no_ads", "inapp", "1.49 EUR");
        // The price changes with no new init, so getPrice is not fixed when init runs; it gives
        // 9.99$ while the store has no such product.
        assertEquals("1.49 EUR", purchases.getPrice());
    }

    @Test
    public void purchaseAndSubscribeStartTheStoresBuyFlow() {
        init(BillingFactory.getPurchases(activity)).purchase(activity);
        // The buy flow is started with request code 32459, the code that handelResult later
        // claims.
        assertEquals(32459, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertEquals("no_ads", store.getLastBuyIntent().getStringExtra("productId"));

        init(BillingFactory.getSubscribe(activity)).subscribe(activity);
        assertEquals("subscription_1_month", store.getLastBuyIntent().getStringExtra("productId"));
        assertEquals("subs", store.getLastBuyIntent().getStringExtra("type"));
    }

    @Test
    public void aPurchaseResultThePlaceholderKeyCannotVerifyGrantsNothing() {
        BillingCore purchases = init(BillingFactory.getPurchases(activity));
        purchases.purchase(activity);
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"no_ads\",\"purchaseToken\":\"t\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // handelResult returns true for its own request code even though the result's signature
        // does not verify. No purchasesCallback follows, so nothing is granted.
        assertTrue(purchases.handelResult(32459, Activity.RESULT_OK, data));
        assertFalse(events.contains("purchasesCallback"));
    }

    @Test
    public void updateSubscribeAsksTheStoreToReplaceTheSubscription() {
        init(BillingFactory.getSubscribe(activity)).updateSubscribe(activity, "subscription_1_year");
        Intent replace = store.getLastBuyIntent();
        assertEquals("subscription_1_year", replace.getStringExtra("productId"));
        // The replace intent names the new SKU and lists the current monthly one under oldSkus.
        assertEquals(List.of("subscription_1_month"), replace.getStringArrayListExtra("oldSkus"));
    }

    @Test
    public void releaseUnbinds() {
        BillingCore purchases = init(BillingFactory.getPurchases(activity));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        purchases.release();
        // init leaves one bound connection on the application; release removes it.
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void anOwnedNoAdsItemHidesTheButtonsAndTheInterstitial() throws Exception {
        store.addOwned("no_ads", "inapp");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.removeAdsButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.subscribeButton).getVisibility());
        int loads = InterstitialAd.getLoadCount();
        ((LinearLayout) main.findViewById(R.id.categoryList)).getChildAt(0).performClick();
        // With no_ads owned, both buttons are gone and a row tap leaves the interstitial load
        // count unchanged, so the tap leads to no ad load.
        assertEquals(loads, InterstitialAd.getLoadCount());
    }
}
