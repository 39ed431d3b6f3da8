/*
 * Wraps one BillingProcessor per instance for either a subscription or a one-time product.
 * Subclasses supply the license key, product ids, subscribe type and callback handler. Callers
 * construct it, call init with a listener, and then route subscribe, purchase, price lookup and
 * activity results through it; release frees the processor. The inner BillingHandler sends
 * processor events back to the stored listener. Because it is an inner class, it reads this
 * instance's processor, listener and tags.
 */
package com.dalrelio.hairstyles.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dalrelio.hairstyles.billing.listener.BillingListener;
import com.dalrelio.hairstyles.billing.subscribe.SubscribeType;

import java.lang.ref.WeakReference;

public abstract class BillingCore {
    /**
     * Held weakly so this object does not keep the context alive; get() returns null once the
     * context has been collected.
     */
    protected WeakReference<Context> context;
    private BillingProcessor bp;
    private BillingListener billingListener;

    public BillingCore(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * Must run before the other calls. The listener is stored first because the handler built by
     * getListener reports to it, and getPrice, updateSubscribe and handelResult expect the
     * processor to exist.
     */
    public void init(BillingListener billingListener) {
        this.billingListener = billingListener;
        bp = new BillingProcessor(context.get(), getLicenseKey(), getListener());
    }

    public void release() {
        if (bp != null) {
            bp.release();
        }
    }

    protected abstract String getLicenseKey();

    protected abstract BillingProcessor.IBillingHandler getListener();

    protected abstract String getSubscribeTag();

    protected abstract String getPurchasesTag();

    protected abstract SubscribeType getSubscribeType();

    /**
     * Does nothing until init has created the processor.
     */
    public void subscribe(Activity activity) {
        if (bp != null) {
            bp.subscribe(activity, getSubscribeTag());
        }
    }

    public void purchase(Activity activity) {
        if (bp != null) {
            bp.purchase(activity, getPurchasesTag());
        }
    }

    public void updateSubscribe(Activity activity, String newSku) {
        if (bp.isSubscriptionUpdateSupported()) {
            bp.updateSubscription(activity, getSubscribeTag(), newSku);
        }
    }

    /**
     * Falls back to the fixed text "9.99$" when no listing details come back for the purchase id.
     */
    public String getPrice() {
        SkuDetails details = bp.getPurchaseListingDetails(getPurchasesTag());
        return details != null ? details.priceText : "9.99$";
    }

    /**
     * Returns whether the processor consumed this activity result, so the caller can pass
     * unhandled results on.
     */
    public boolean handelResult(int requestCode, int resultCode, Intent data) {
        boolean handled = bp.handleActivityResult(requestCode, resultCode, data);
        Log.d("handelResult", "bp.handleActivityResult: " + handled);
        return handled;
    }

    public class BillingHandler implements BillingProcessor.IBillingHandler {
        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            // A subclass without a subscription returns null here, and productId.equals(null) is
            // false, so for NoAdsPurchases only the purchase branch below can fire.
            if (productId.equals(getSubscribeTag())) {
                if (billingListener != null) {
                    billingListener.onSubscribedCallback(getSubscribeType());
                }
            }

            if (productId.equals(getPurchasesTag())) {
                if (billingListener != null) {
                    billingListener.onPurchasesCallback();
                }
            }
        }

        @Override
        public void onPurchaseHistoryRestored() {

        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {

        }

        @Override
        public void onBillingInitialized() {
            // Listeners hear nothing unless owned purchases load. If they do, the subscription
            // state is reported, and the purchase callback fires only when the product is owned.
            if (bp.loadOwnedPurchasesFromGoogle()) {
                if (billingListener != null) {
                    billingListener.onSubscribedInitialized(bp.isSubscribed(getSubscribeTag()), getSubscribeType(), getSubscribeTag());
                }

                if (bp.isPurchased(getPurchasesTag())) {
                    if (billingListener != null) {
                        billingListener.onPurchasesInitialized();
                    }
                }
            }
        }
    }
}
