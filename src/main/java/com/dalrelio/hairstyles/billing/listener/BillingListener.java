/*
 * Callbacks a BillingCore sends: the initialised state once owned purchases load, and each
 * completed purchase or subscription.
 */
package com.dalrelio.hairstyles.billing.listener;

import com.dalrelio.hairstyles.billing.subscribe.SubscribeType;

public interface BillingListener {
    void onSubscribedInitialized(boolean isSubscribed, SubscribeType subscribeType, String subscribeTag);

    void onSubscribedCallback(SubscribeType subscribeType);

    void onPurchasesInitialized();

    void onPurchasesCallback();
}
