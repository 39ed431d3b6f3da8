/*
 * Configures BillingCore for the single no-ads product, reading the license key and product id
 * from string resources. The subscription id and type are null, so the subscription branch of
 * onProductPurchased never matches and no subscribe type is reported.
 */
package com.dalrelio.hairstyles.billing.purchases;

import android.content.Context;

import com.dalrelio.hairstyles.R;
import com.dalrelio.hairstyles.billing.BillingCore;
import com.dalrelio.hairstyles.billing.subscribe.SubscribeType;

public class NoAdsPurchases extends BillingCore {
    public NoAdsPurchases(Context context) {
        super(context);
    }

    @Override
    protected String getLicenseKey() {
        return context.get().getString(R.string.license_key);
    }

    @Override
    protected BillingHandler getListener() {
        return new BillingHandler();
    }

    @Override
    protected String getSubscribeTag() {
        return null;
    }

    @Override
    protected String getPurchasesTag() {
        return context.get().getString(R.string.PURCHASE_NO_AD);
    }

    @Override
    protected SubscribeType getSubscribeType() {
        return null;
    }
}
