/*
 * Maps each billing role to its concrete class: subscriptions to the monthly subscription and
 * one-time purchases to the no-ads product, as a new uninitialised instance.
 */
package com.dalrelio.hairstyles.billing;

import android.content.Context;

import com.dalrelio.hairstyles.billing.purchases.NoAdsPurchases;
import com.dalrelio.hairstyles.billing.subscribe.SubscribeMonth;

public class BillingFactory {

    public static BillingCore getSubscribe(Context context) {
        return new SubscribeMonth(context);
    }

    public static BillingCore getPurchases(Context context) {
        return new NoAdsPurchases(context);
    }
}
