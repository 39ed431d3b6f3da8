/*
 * Drives BillingDataSource through its billingClient, which each test fills with SKU details or
 * purchases through the dataSource hook. After idling the main looper so setup finishes, the tests
 * check prices, trial availability, acknowledgement, reconnect timing, flow launches and lifecycle
 * refreshes. Listener calls are recorded as strings in events, so the tests compare exact
 * sequences.
 */
package com.dalrelio.feature.billing

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dalrelio.feature.billing.constant.SkuType
import com.dalrelio.feature.billing.listener.BillingListener
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingDataSourceTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Unconfined runs coroutine bodies in the calling thread until their first suspension, so work
     * the data source starts happens inside the test's own calls.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val events = mutableListOf<String>()
    private val listener = object : BillingListener {
        override fun onPurchasesSuccess(isFromSubscription: Boolean, skus: List<String>) {
            events.add("purchases $isFromSubscription $skus")
        }

        override fun onSubscribedSuccess(isFromSubscription: Boolean, sku: String) {
            events.add("subscribed $isFromSubscription $sku")
        }

        override fun onSubscribedFailed(isFromSubscription: Boolean) {
            events.add("not subscribed $isFromSubscription")
        }
    }

    @Before
    fun noSharedInstance() {
        // The shared instance lives in a static field, so it is cleared by reflection before each
        // test. Otherwise an instance from one test would be returned by getInstance in another.
        BillingDataSource::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /** A data source as a caller makes it; [store] fills the stand-in store before setup answers. */
    private fun dataSource(store: (BillingDataSource) -> Unit = {}): BillingDataSource {
        val source = BillingDataSource(app, scope, listOf("no_ads"), listOf("month", "year"))
        // The listener and the store contents go in before idle, because setup answers only when
        // the looper runs, and its callbacks must find both.
        source.billingListener = listener
        store(source)
        idle()
        return source
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun afterSetupTheDetailsAreThereAndNothingOwnedIsNotSubscribed() {
        val source = dataSource {
            it.billingClient.addSkuDetails(SkuDetails("month", "subs", "2.99 EUR", "P1W"))
            it.billingClient.addSkuDetails(SkuDetails("no_ads", "inapp", "4.99 EUR"))
        }
        // "year" has no details, so its price is null. "month" carries the P1W trial period and
        // "no_ads" has none. With nothing owned, exactly two not-subscribed events arrive.
        assertEquals("2.99 EUR", source.getPrice("month"))
        assertEquals("4.99 EUR", source.getPrice("no_ads"))
        assertNull(source.getPrice("year"))
        assertTrue(source.isSubTrialAvailable("month"))
        assertFalse(source.isSubTrialAvailable("no_ads"))
        assertEquals(listOf("not subscribed true", "not subscribed true"), events)
    }

    @Test
    fun anOwnedSubscriptionIsReportedWithItsSku() {
        dataSource { it.billingClient.addPurchase("subs", Purchase(listOf("year"), Purchase.PurchaseState.PURCHASED, "t1", true)) }
        assertTrue(events.contains("subscribed true year"))
        assertFalse(events.any { it.startsWith("not subscribed") })
    }

    @Test
    fun anUnacknowledgedPurchaseIsAcknowledgedAndReported() {
        val purchase = Purchase(listOf("no_ads"), Purchase.PurchaseState.PURCHASED, "t2")
        dataSource { it.billingClient.addPurchase("inapp", purchase) }
        // The purchase starts unacknowledged; setup acknowledges this same object before reporting
        // it.
        assertTrue(purchase.isAcknowledged)
        assertTrue(events.contains("purchases true [no_ads]"))
    }

    @Test
    fun aFailedSetupReconnectsWithADoublingBackOffOfAtMostFifteenMinutes() {
        val source = dataSource { it.billingClient.setupResponseCode = BillingResponseCode.BILLING_UNAVAILABLE }
        val client = source.billingClient
        var delay = 1_000L
        // Setup makes attempt 1. Retries follow after 1 s, 2 s, 4 s and so on, doubling up to 512
        // s; the next delay is min(1024 s, 900 s), so attempts 12 and 13 both wait 900 s. Each
        // round idles 1 ms short of the delay and sees no new attempt, then idles the last 1 ms
        // and sees exactly one.
        for (attempt in 2..13) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 1))
            assertEquals(attempt - 1, client.connectionAttempts)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
            assertEquals(attempt, client.connectionAttempts)
            delay = minOf(delay * 2, 15 * 60 * 1_000L)
        }
        assertFalse(client.isReady)
    }

    @Test
    fun launchBillingFlowReplacesOneHeldSubscriptionAndSkipsAnUnknownSku() {
        val source = dataSource {
            it.billingClient.addSkuDetails(SkuDetails("year", "subs", "19.99 EUR"))
            it.billingClient.addPurchase("subs", Purchase(listOf("month"), Purchase.PurchaseState.PURCHASED, "held", true))
        }
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // An SKU without details launches nothing. With "month" held, the flow for "year" carries
        // the held purchase's token as the one to replace.
        source.launchBillingFlow(activity, SkuType.SUB, "unknown")
        assertTrue(source.billingClient.launchedFlows.isEmpty())
        source.launchBillingFlow(activity, SkuType.SUB, "year", "month")
        val flow = source.billingClient.launchedFlows.single()
        assertEquals("year", flow.skuDetails?.sku)
        assertEquals("held", flow.subscriptionUpdateParams?.oldSkuPurchaseToken)
    }

    @Test
    fun onStartRefreshesPurchasesWhenReady() {
        val source = dataSource()
        // Cleared so that only the refresh's events remain.
        events.clear()
        val owner = object : LifecycleOwner {
            // createUnsafe skips the registry's main-thread check. Moving to STARTED dispatches
            // ON_CREATE and then ON_START to the data source.
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        owner.registry.addObserver(source)
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertEquals(listOf("not subscribed true", "not subscribed true"), events)
    }

    @Test
    fun theThreeGetInstanceCallsShareOneInstance() {
        val first = BillingDataSource.getInstance(app, scope, listOf("no_ads"), listOf("month"))
        // The same object comes back although each call passes different SKU lists.
        assertSame(first, BillingDataSource.getInstanceOnlySubscription(app, scope, listOf("month")))
        assertSame(first, BillingDataSource.getInstanceOnlyInapps(app, scope, listOf("no_ads")))
    }
}
