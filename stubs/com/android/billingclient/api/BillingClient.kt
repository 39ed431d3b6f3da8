// Stand-in for the Play Billing client (com.android.billingclient:billing and its ktx extensions):
// billing-ktx is not served and the Play Store service behind the client can't be had. An
// in-memory store that answers unpaid: its catalogue and owned purchases are empty unless a
// test's own call sets them; setup succeeds unless a test's own call makes it fail. Setup answers
// on the main looper, the other calls at once. launchBillingFlow records the request and buys
// nothing; acknowledging marks the purchase acknowledged.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BillingClient private constructor() {

    object BillingResponseCode {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
    }

    var isReady = false
        private set

    /** For tests: how often startConnection was called. */
    var connectionAttempts = 0
        private set

    /** For tests: the response the next setups give. */
    var setupResponseCode = BillingResponseCode.OK

    /** For tests: the flows launched so far. */
    val launchedFlows = mutableListOf<BillingFlowParams>()

    private val catalogue = mutableListOf<SkuDetails>()
    private val owned = mutableMapOf<String, MutableList<Purchase>>()

    /** For tests: puts a product in the catalogue. */
    fun addSkuDetails(skuDetails: SkuDetails) {
        catalogue.add(skuDetails)
    }

    /** For tests: the user owns this purchase of this type ("inapp" or "subs"). */
    fun addPurchase(type: String, purchase: Purchase) {
        owned.getOrPut(type) { mutableListOf() }.add(purchase)
    }

    fun startConnection(listener: BillingClientStateListener) {
        connectionAttempts++
        Handler(Looper.getMainLooper()).post {
            isReady = setupResponseCode == BillingResponseCode.OK
            listener.onBillingSetupFinished(BillingResult(setupResponseCode))
        }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = catalogue.filter { it.type == params.type && it.sku in params.skusList }
        listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details)
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), owned[skuType].orEmpty().toList())
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = owned.values.flatten().firstOrNull { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        val code = if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_UNAVAILABLE
        listener.onAcknowledgePurchaseResponse(BillingResult(code))
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        launchedFlows.add(params)
        return BillingResult(BillingResponseCode.OK)
    }

    /** No purchase completes here, so the purchases listener is never called. */
    class Builder internal constructor() {
        fun setListener(listener: PurchasesUpdatedListener) = this

        fun enablePendingPurchases() = this

        fun build() = BillingClient()
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

class BillingResult(val responseCode: Int)

class Purchase(val skus: List<String>, val purchaseState: Int, val purchaseToken: String, var isAcknowledged: Boolean = false) {
    object PurchaseState {
        const val PURCHASED = 1
    }
}

class SkuDetails(val sku: String, val type: String, val price: String, val freeTrialPeriod: String = "")

class SkuDetailsParams private constructor(val type: String, val skusList: List<String>) {
    class Builder internal constructor() {
        private var type = ""
        private var skusList = listOf<String>()

        fun setType(type: String) = apply { this.type = type }

        fun setSkusList(skusList: List<String>) = apply { this.skusList = skusList }

        fun build() = SkuDetailsParams(type, skusList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        fun build() = AcknowledgePurchaseParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails?, val subscriptionUpdateParams: SubscriptionUpdateParams?) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        private var subscriptionUpdateParams: SubscriptionUpdateParams? = null

        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }

        fun setSubscriptionUpdateParams(params: SubscriptionUpdateParams) = apply { subscriptionUpdateParams = params }

        fun build() = BillingFlowParams(skuDetails, subscriptionUpdateParams)
    }

    class SubscriptionUpdateParams private constructor(val oldSkuPurchaseToken: String) {
        class Builder internal constructor() {
            private var oldSkuPurchaseToken = ""

            fun setOldSkuPurchaseToken(token: String) = apply { oldSkuPurchaseToken = token }

            fun build() = SubscriptionUpdateParams(oldSkuPurchaseToken)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

/** The ktx extension: the purchases of a type, as a suspending call. */
suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult = suspendCoroutine { continuation ->
    queryPurchasesAsync(skuType) { billingResult, purchases -> continuation.resume(PurchasesResult(billingResult, purchases)) }
}
