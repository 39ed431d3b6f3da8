/*
 * Connects to Google Play Billing, caches product details for the given in-app and subscription
 * SKUs, and turns purchase results into callbacks on a BillingListener. Setting up the connection
 * starts a product-details query and a purchase refresh. Failed or lost connections are retried
 * with a growing delay. Both new purchases and refreshed ones go through processPurchaseList,
 * which acknowledges finished purchases and then queries Play again to decide which listener
 * callbacks to send. One instance is kept in the companion object, and callers reach it through
 * the getInstance factories.
 */
package com.dalrelio.feature.billing

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.dalrelio.feature.billing.constant.SkuType
import com.dalrelio.feature.billing.listener.BillingListener
import java.util.HashMap
import java.util.LinkedList
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Builds its own client with itself as the purchase listener and passes itself as the connection
 * listener, so Play results come back into this object; a null SKU list is treated like an empty
 * one and skips that type's queries.
 */
class BillingDataSource(
    application: Application,
    private val defaultScope: CoroutineScope,
    private val knownInappSKUs: List<String>? = listOf(),
    private val knownSubscriptionSKUs: List<String>? = listOf()
) : PurchasesUpdatedListener, BillingClientStateListener, LifecycleObserver {

    /**
     * With pending purchases enabled, purchases can arrive in a PENDING state; processPurchaseList
     * acknowledges only those in the PURCHASED state.
     */
    internal val billingClient =
        BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build()

    /**
     * Every callback goes through a null-safe call, so events that happen before this is set are
     * dropped.
     */
    var billingListener: BillingListener? = null

    // Maps SKUs to their skuDetails
    private val skuDetailsMap: MutableMap<String, SkuDetails> = HashMap()
    /**
     * Set once any collected SKU matches a held subscription and never cleared here, so later
     * checks that find no subscription skip onSubscribedFailed.
     */
    private var isAlreadySubscribed = false


    /**
     * Delay for the next reconnect attempt; it doubles after each retry and goes back to the start
     * value once setup succeeds.
     */
    private var reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS

    /**
     * The connection starts as soon as the object is built, so the SKU details map fills in some
     * time after construction.
     */
    init {
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        if (responseCode == BillingResponseCode.OK) {
            // The billing client is ready.
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS
            // The work runs in a coroutine because refreshPurchases suspends; querySkuDetails only
            // sends requests, so refreshPurchases may finish before any details are cached.
            defaultScope.launch {
                querySkuDetails()

                refreshPurchases()
            }
        } else {
            retryBillingServiceConnectionWithExponentialBackoff()
        }
    }

    override fun onBillingServiceDisconnected() {
        // The same backoff path handles both failed setup and a later disconnect.
        retryBillingServiceConnectionWithExponentialBackoff()
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Errors, user cancellations and null lists are ignored; passing null for skusToUpdate
        // makes isFromSubscription false in the callbacks that follow.
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            processPurchaseList(purchases, null)
        }
    }


    /**
     * Gets known SKU data and sets it to a map that associates SKUs to SkuDetails objects.
     */
    private fun querySkuDetails() {
        // Each SKU type is a separate async request, and both responses write into the same map in
        // whatever order they arrive.
        if (!knownSubscriptionSKUs.isNullOrEmpty()) {
            val skuDetailsParamsBuilder = SkuDetailsParams.newBuilder()
                .setType("subs")
                .setSkusList(knownSubscriptionSKUs)
            billingClient.querySkuDetailsAsync(
                skuDetailsParamsBuilder.build()
            ) { billingResult, skuDetailsList ->
                onSkuDetailsResponse(billingResult, skuDetailsList)
            }
        }
        if (!knownInappSKUs.isNullOrEmpty()) {
            val skuDetailsParamsBuilder =
                SkuDetailsParams.newBuilder().setType("inapp").setSkusList(knownInappSKUs)
            billingClient.querySkuDetailsAsync(
                skuDetailsParamsBuilder.build()
            ) { billingResult, skuDetailsList ->
                onSkuDetailsResponse(billingResult, skuDetailsList)
            }
        }

    }

    /**
     * Receives the result from [querySkuDetails] and stores the details by SKU.
     */
    private fun onSkuDetailsResponse(
        billingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?,
    ) {
        val responseCode = billingResult.responseCode
        if (responseCode == BillingResponseCode.OK) {
            // A failed or empty response leaves existing entries in place, so details from an
            // earlier query are kept.
            if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                for (skuDetails in skuDetailsList) {
                    val sku = skuDetails.sku
                    skuDetailsMap[sku] = skuDetails
                }
            }
        }
    }


    /**
     * Query Google Play Billing for existing purchases.
     */
    private suspend fun refreshPurchases() {
        // Subscriptions are processed before in-app products, one after the other, because each
        // query suspends until it returns.
        val subscriptionResult = billingClient.queryPurchasesAsync("subs")
        if (subscriptionResult.billingResult.responseCode == BillingResponseCode.OK) {
            processPurchaseList(subscriptionResult.purchasesList, knownSubscriptionSKUs)
        }

        val inappResult = billingClient.queryPurchasesAsync("inapp")
        if (inappResult.billingResult.responseCode == BillingResponseCode.OK) {
            processPurchaseList(inappResult.purchasesList, knownInappSKUs)
        }
    }

    private fun processPurchaseList(purchases: List<Purchase>?, skusToUpdate: List<String>?) {
        // Collects the SKUs of every purchase in the list, whatever its state, and the later
        // queries match against these.
        val allSkus = arrayListOf<String>()
        if (null != purchases) {
            for (purchase in purchases) {
                allSkus.addAll(purchase.skus)
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                        // The callback reports onPurchasesSuccess(true, allSkus) once for each
                        // purchase acknowledged here, in addition to the success reports the
                        // coroutine below sends.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) { billingResult ->
                            val responseCode = billingResult.responseCode
                            if (responseCode == BillingResponseCode.OK) {
                                billingListener?.onPurchasesSuccess(true, allSkus)
                            }
                        }
                    }
                }
            }
        }
        // Queries Play again so a SKU counts only if it shows up as held for that type. For
        // example, allSkus ["a"] with "a" held as a subscription gives a non-empty subscription
        // list and an empty in-app list, which triggers only onSubscribedSuccess.
        defaultScope.launch {
            val newSubscriptionList = getPurchases(allSkus, "subs")
            val newInAppList = getPurchases(allSkus, "inapp")

            val isFromSubscription = skusToUpdate != null

            if (newSubscriptionList.isNotEmpty()) {
                // Reports the first collected SKU, taken in the order of the incoming purchase
                // list.
                billingListener?.onSubscribedSuccess(isFromSubscription, allSkus[0])
                isAlreadySubscribed = true
            } else {
                if (!isAlreadySubscribed) {
                    billingListener?.onSubscribedFailed(isFromSubscription)
                }
            }
            if (newInAppList.isNotEmpty()) {
                billingListener?.onPurchasesSuccess(isFromSubscription, allSkus)
            }
        }

    }

    /**
     * Takes a list of SKUs of a given skuType and searches for matches in a list of purchases.
     * If there are any matches, the method returns a list of the matching purchases.
     * If no matches are found, the method returns an empty list.
     */
    private suspend fun getPurchases(all: List<String>, skuType: String): List<Purchase> {
        // Each call makes a new query to Play instead of reading any cache, so it reflects what is
        // held right now.
        val result = billingClient.queryPurchasesAsync(skuType)
        val billingResult = result.billingResult
        val matchedPurchases: MutableList<Purchase> = LinkedList()
        if (billingResult.responseCode == BillingResponseCode.OK) {
            for (purchase in result.purchasesList) {
                for (sku in all) {
                    for (s in purchase.skus) {
                        if (s == sku) {
                            // A purchase is added once for each of its SKUs that matches an entry
                            // in all, so it can show up more than once.
                            matchedPurchases.add(purchase)
                        }
                    }
                }
            }
        }
        return matchedPurchases
    }

    /**
     * Reconnects to the billing service after a delay that doubles on each attempt,
     * up to [RECONNECT_TIMER_MAX_TIME_MILLISECONDS].
     */
    private fun retryBillingServiceConnectionWithExponentialBackoff() {
        // Example: the first retry is scheduled after 1000 ms and the delay becomes 2000, then
        // 4000, and so on, until it is capped at the fifteen-minute maximum. The handler is on the
        // main looper, so startConnection runs on the main thread.
        handler.postDelayed({ billingClient.startConnection(this) }, reconnectMilliseconds)
        reconnectMilliseconds = min(2 * reconnectMilliseconds, RECONNECT_TIMER_MAX_TIME_MILLISECONDS)
    }

    fun launchBillingFlow(
        activity: Activity?,
        skuType: SkuType,
        sku: String, vararg upgradeSkusVarargs: String
    ) {
        // Does nothing if details for this SKU are not cached yet, for example before
        // querySkuDetails has returned.
        val skuDetails = skuDetailsMap[sku]
        if (skuDetails != null) {
            val flowParamsBuilder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
            defaultScope.launch {
                // Replace a held subscription when upgrade SKUs are given
                if (skuType == SkuType.SUB && upgradeSkusVarargs.isNotEmpty()) {
                    val heldSubscriptions = getPurchases(upgradeSkusVarargs.toList(), "subs")
                    // The old purchase token is set only when exactly one held subscription
                    // matches the upgrade SKUs; with zero or several matches, the flow starts as a
                    // plain new purchase.
                    if (heldSubscriptions.size == 1) {
                        flowParamsBuilder.setSubscriptionUpdateParams(
                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(heldSubscriptions[0].purchaseToken)
                                .build()
                        )
                    }
                }
                // Checked only after the upgrade lookup, so a null activity still costs one
                // purchase query.
                if (activity != null) {
                    billingClient.launchBillingFlow(activity, flowParamsBuilder.build())
                }
            }
        }
    }

    private fun getSkuDetails(sku: String): SkuDetails? {
        return skuDetailsMap[sku]
    }

    /**
     * Returns null until details for the SKU have been cached.
     */
    fun getPrice(sku: String): String? {
        val skuDetails = getSkuDetails(sku)
        return skuDetails?.price
    }

    /**
     * Registered for ON_START through an annotation, so it runs only if this object has been added
     * as an observer of a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun resume() {
        // If the client is not ready, nothing is done here, because a successful setup refreshes
        // purchases anyway.
        if (billingClient.isReady) {
            defaultScope.launch {
                refreshPurchases()
            }
        }
    }


    fun isSubTrialAvailable(sku: String): Boolean {
        // False when details are missing, since a null trial period counts as empty.
        return !getSkuDetails(sku)?.freeTrialPeriod.isNullOrEmpty()
    }

    companion object {
        private const val RECONNECT_TIMER_START_MILLISECONDS = 1000L
        private const val RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L // 15 minutes
        /**
         * Shared by every instance for reconnect scheduling.
         */
        private val handler = Handler(Looper.getMainLooper())

        @Volatile
        private var sInstance: BillingDataSource? = null

        @JvmStatic
        fun getInstance(
            application: Application,
            defaultScope: CoroutineScope,
            knownInappSKUs: List<String>?,
            knownSubscriptionSKUs: List<String>?
        ): BillingDataSource {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second read inside the lock stops two threads from each creating one.
            // Arguments given after the first creation are ignored.
            return sInstance ?: synchronized(this) {
                sInstance ?: BillingDataSource(
                    application,
                    defaultScope,
                    knownInappSKUs,
                    knownSubscriptionSKUs
                ).also { sInstance = it }
            }
        }

        @JvmStatic
        fun getInstanceOnlySubscription(
            application: Application,
            defaultScope: CoroutineScope,
            knownSubscriptionSKUs: List<String>?
        ): BillingDataSource {
            return sInstance ?: synchronized(this) {
                // The in-app SKU list falls back to its empty default, so only subscription
                // details are queried; any instance created earlier is returned as it is.
                sInstance ?: BillingDataSource(
                    application,
                    defaultScope,
                    knownSubscriptionSKUs = knownSubscriptionSKUs
                ).also { sInstance = it }
            }
        }

        @JvmStatic
        fun getInstanceOnlyInapps(
            application: Application,
            defaultScope: CoroutineScope,
            knownInappSKUs: List<String>?,
        ): BillingDataSource {
            return sInstance ?: synchronized(this) {
                // The subscription list falls back to its empty default, so only in-app details
                // are queried; the same instance is shared by all three factories.
                sInstance ?: BillingDataSource(
                    application,
                    defaultScope,
                    knownInappSKUs = knownInappSKUs,
                ).also { sInstance = it }
            }
        }
    }
}
