package com.dalrelio.feature.billing.listener

/** What BillingDataSource reports to its caller after it reads or acknowledges purchases. */
interface BillingListener {
    fun onPurchasesSuccess(isFromSubscription: Boolean, skus: List<String>)

    fun onSubscribedSuccess(isFromSubscription: Boolean, sku: String)

    fun onSubscribedFailed(isFromSubscription: Boolean)
}
