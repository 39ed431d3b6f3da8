/*
 * Configures BillingCore for the monthly subscription, reading the license key and product id from
 * string resources and reporting SubscribeType.MONTH. The purchase id is null, so purchase
 * completions never match in onProductPurchased.
 */
package com.dalrelio.hairstyles.billing.subscribe;

import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.dalrelio.hairstyles.R;
import com.dalrelio.hairstyles.billing.BillingCore;

public class SubscribeMonth extends BillingCore {

    public SubscribeMonth(Context context) {
        super(context);
    }

    @Override
    protected String getLicenseKey() {
        return context.get().getString(R.string.license_key);
    }

    @Override
    protected BillingProcessor.IBillingHandler getListener() {
        // Returns a new handler on each call; init calls this once, which binds the handler to
        // this instance's listener and processor.
        return new BillingHandler();
    }

    @Override
    protected String getSubscribeTag() {
        return context.get().getString(R.string.SUBSCRIBE_1_MONTH_UNIT_ID);
    }

    @Override
    protected String getPurchasesTag() {
        return null;
    }

    @Override
    protected SubscribeType getSubscribeType() {
        return SubscribeType.MONTH;
    }
}
