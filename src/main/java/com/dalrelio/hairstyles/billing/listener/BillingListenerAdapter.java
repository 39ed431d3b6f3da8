/*
 * Implements every BillingListener callback as an empty method, so a subclass overrides only the
 * events it needs and silently ignores the rest.
 */
package com.dalrelio.hairstyles.billing.listener;

import com.dalrelio.hairstyles.billing.subscribe.SubscribeType;

public abstract class BillingListenerAdapter implements BillingListener {

    @Override
    public void onSubscribedInitialized(boolean isSubscribed, SubscribeType subscribeType, String subscribeTag) {

    }

    @Override
    public void onSubscribedCallback(SubscribeType subscribeType) {

    }

    @Override
    public void onPurchasesInitialized() {

    }

    @Override
    public void onPurchasesCallback() {

    }
}
