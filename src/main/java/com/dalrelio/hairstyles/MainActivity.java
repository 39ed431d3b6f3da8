/*
 * Builds the category rows from the parsed asset catalogue, then wires two BillingCore objects,
 * one for the no-ads item and one for the subscription, to a single listener. Every success path
 * of that listener ends in removeAds, which sets adsRemoved and hides both buttons. Row taps read
 * that flag when the tap happens, so rows built earlier stop showing the interstitial once it is
 * set. Store results come back through onActivityResult and are offered to both billing objects,
 * and onDestroy releases both.
 */
package com.dalrelio.hairstyles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrelio.hairstyles.billing.BillingCore;
import com.dalrelio.hairstyles.billing.BillingFactory;
import com.dalrelio.hairstyles.billing.listener.BillingListenerAdapter;
import com.dalrelio.hairstyles.billing.subscribe.SubscribeType;
import com.dalrelio.hairstyles.model.CategoryModel;
import com.dalrelio.hairstyles.model.XMLHandler;
import com.dalrelio.hairstyles.utils.Common;
import com.dalrelio.hairstyles.utils.ConsentAd;
import com.dalrelio.hairstyles.utils.HideSystemUI;
import com.dalrelio.hairstyles.utils.InterstitialManager;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * The catalogue screen: one row per category of assets/tutorials.xml. It asks for ad consent at
 * start, loads the interstitial and shows it on a tap on a row, until the no-ads item is owned or
 * the subscription is active.
 */
public class MainActivity extends AppCompatActivity {

    private BillingCore purchases;
    private BillingCore subscribe;
    private Button removeAdsButton;
    private Button subscribeButton;
    private boolean adsRemoved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getLifecycle().addObserver(new HideSystemUI(this));
        new ConsentAd().init(this);
        // Obtained here with the application context before any row exists; each row later asks
        // for it again with the activity.
        InterstitialManager.getInstance(getApplicationContext());

        LinearLayout list = findViewById(R.id.categoryList);
        for (CategoryModel category : loadCategories()) {
            // attachToRoot is false, so the row gets the list's layout params without being
            // attached yet; addView below attaches it.
            View row = getLayoutInflater().inflate(R.layout.item_category, list, false);
            ((ImageView) row.findViewById(R.id.categoryImage))
                    .setImageDrawable(Common.loadDrawableImageFromAsset(this, category.getNameOfCategory()));
            ((TextView) row.findViewById(R.id.categoryName)).setText(category.getNameOfCategory());
            ((TextView) row.findViewById(R.id.categoryCount))
                    .setText(getString(R.string.tutorials_count, category.getTutorialModels().size()));
            row.setOnClickListener(v -> {
                if (!adsRemoved) {
                    InterstitialManager.getInstance(this).showInterstitial(this);
                }
            });
            list.addView(row);
        }

        BillingListenerAdapter billingListener = new BillingListenerAdapter() {
            @Override
            public void onSubscribedInitialized(boolean isSubscribed, SubscribeType subscribeType, String subscribeTag) {
                // The label is set again here because getPrice can give the store's price once
                // billing has connected. Before that it gives a fallback, which BillingTest sees
                // as 9.99$.
                removeAdsButton.setText(getString(R.string.remove_ads, purchases.getPrice()));
                if (isSubscribed) {
                    removeAds();
                }
            }

            @Override
            public void onSubscribedCallback(SubscribeType subscribeType) {
                removeAds();
            }

            @Override
            public void onPurchasesInitialized() {
                removeAds();
            }

            @Override
            public void onPurchasesCallback() {
                removeAds();
            }
        };
        // init hands billingListener to each object; BillingTest only sees the listener's events
        // after idling the main looper.
        purchases = BillingFactory.getPurchases(this);
        purchases.init(billingListener);
        subscribe = BillingFactory.getSubscribe(this);
        subscribe.init(billingListener);
        removeAdsButton = findViewById(R.id.removeAdsButton);
        removeAdsButton.setText(getString(R.string.remove_ads, purchases.getPrice()));
        removeAdsButton.setOnClickListener(v -> purchases.purchase(this));
        subscribeButton = findViewById(R.id.subscribeButton);
        subscribeButton.setOnClickListener(v -> subscribe.subscribe(this));
    }

    private void removeAds() {
        // Several callbacks can call this. Setting the flag and GONE a second time changes
        // nothing.
        adsRemoved = true;
        removeAdsButton.setVisibility(View.GONE);
        subscribeButton.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // both are asked, as each knows only its own product
        boolean handled = purchases.handelResult(requestCode, resultCode, data);
        // The compound |= always evaluates subscribe.handelResult, even when purchases already
        // returned true, unlike ||. super runs only if neither claims the request code.
        handled |= subscribe.handelResult(requestCode, resultCode, data);
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing unbinds each billing object's service connection, as
        // BillingTest.releaseUnbinds checks.
        purchases.release();
        subscribe.release();
        super.onDestroy();
    }

    private List<CategoryModel> loadCategories() {
        XMLHandler handler = new XMLHandler();
        // Any I/O or parser failure, including the NullPointerException and NumberFormatException
        // that XMLHandlerTest provokes, is rethrown as IllegalStateException, so onCreate fails
        // instead of showing an empty list.
        try (InputStream in = getAssets().open("tutorials.xml")) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (Exception e) {
            throw new IllegalStateException("tutorials.xml could not be read", e);
        }
        return handler.getCategoryList();
    }
}
