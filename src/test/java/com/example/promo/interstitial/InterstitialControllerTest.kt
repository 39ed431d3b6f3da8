/*
 * Tests InterstitialController with a MockWebServer: fetching the interstitial's links through its
 * view model, caching videos into VideoCache with VideoPreLoadingService, and the frequency cap in
 * isShow. The controller's counters, last-show time and loading flag are static, so setUp resets
 * them by reflection before each test. Each test also gets a server that is started in setUp and
 * shut down in tearDown.
 */
package com.example.promo.interstitial

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.example.promo.interstitial.controller.InterstitialController
import com.example.promo.interstitial.data.model.Interstitial
import com.example.promo.interstitial.data.network.ApiFactory
import com.example.promo.interstitial.service.VideoPreLoadingService
import com.example.promo.interstitial.utils.VideoCache
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InterstitialControllerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val video = "not really a video, but bytes all the same"

    @Before
    fun setUp() {
        // Passing null as the target writes static fields, and Field.set unboxes the Kotlin Int
        // and Long values.
        for ((field, value) in listOf("counter" to 0, "sessionCounter" to 0, "saveTime" to 0L)) {
            InterstitialController::class.java.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        }
        InterstitialController.loading = false
        VideoCache.init(app)
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 seconds, idling the main looper every 20 ms so that posted results
        // are delivered. On timeout it returns quietly, and the caller's assertion then fails.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun theViewModelFetchesTheInterstitial() {
        server.enqueue(MockResponse().setBody("""{"ad_url":"http://localhost/ad.mp4","action_url":"http://localhost/go"}"""))
        // The base URL points at the mock server before the view model exists; the path check
        // below confirms that the request reached it.
        ApiFactory.baseUrl = server.url("/").toString()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val model = InterstitialController.getInterstitialViewModel(activity)
        waitFor { model.interstitial.value != null }
        assertEquals(Interstitial("http://localhost/ad.mp4", "http://localhost/go"), model.interstitial.value)
        assertEquals("/interstitial", server.takeRequest().path)
    }

    @Test
    fun theCachingServiceStoresTheServedVideoAndSetsLoading() {
        server.enqueue(MockResponse().setBody(video))
        val url = server.url("/ad.mp4").toString()
        // The intent this call started is taken from the shadow application on the next line and
        // handled synchronously, so the assertions see the finished download.
        InterstitialController.startCachingService(app, Interstitial(url, "http://localhost/go"))
        // an IntentService is destroyed as soon as onHandleIntent returns
        Robolectric.buildIntentService(VideoPreLoadingService::class.java, shadowOf(app).nextStartedService).create().handleIntent().destroy()
        assertTrue(InterstitialController.loading)
        assertEquals(video, VideoCache.sDownloadCache!!.getCachedFile(url).readText())
        assertEquals(url, InterstitialController.getMediaLink())
        assertEquals("http://localhost/go", InterstitialController.getActionLink())
    }

    @Test
    fun aFailedUrlLeavesLoadingFalseAndTheNextUrlIsStillCached() {
        var loadingWhenTheNextWasAsked: Boolean? = null
        // Answers 404 for the missing path; for any other path it records the loading flag at the
        // moment that request arrives.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (request.path == "/missing.mp4") {
                MockResponse().setResponseCode(404)
            } else {
                loadingWhenTheNextWasAsked = InterstitialController.loading
                MockResponse().setBody(video)
            }
        }
        val missing = server.url("/missing.mp4").toString()
        val next = server.url("/next.mp4").toString()
        val intent = Intent(app, VideoPreLoadingService::class.java).putStringArrayListExtra("VIDEO_URL", arrayListOf(missing, next))
        Robolectric.buildIntentService(VideoPreLoadingService::class.java, intent).create().handleIntent().destroy()
        // false rather than null shows that the next URL was requested after the 404 and that the
        // failure left loading unset.
        assertEquals(false, loadingWhenTheNextWasAsked)
        assertFalse(VideoCache.sDownloadCache!!.getCachedFile(missing).exists())
        assertEquals(video, VideoCache.sDownloadCache!!.getCachedFile(next).readText())
    }

    @Test
    fun isShowKeepsTheFrequencyCap() {
        InterstitialController.setCounterMax(3)
        InterstitialController.setShowDelay(0)
        InterstitialController.setSessionCounterMax(2)
        InterstitialController.loading = true
        // With a cap of 3 and no delay, the first two calls are expected to refuse and the third
        // to show.
        assertEquals(listOf(false, false, true), List(3) { InterstitialController.isShow() })

        // without a cached video
        assertEquals(listOf(false, false, false), List(3) { InterstitialController.isShow() })

        // inside the delay since the last show
        InterstitialController.setShowDelay(60_000)
        // loading is set again before each expected show; the block above expects three refusals
        // while it is unset.
        InterstitialController.loading = true
        // A 60 000 ms delay since the last show refuses; dropping the delay to 0 lets the next
        // call show, which is the session's second show.
        assertFalse(InterstitialController.isShow())
        InterstitialController.setShowDelay(0)
        assertTrue(InterstitialController.isShow())

        // past the session's maximum
        InterstitialController.loading = true
        // Two shows have now happened, equal to the session maximum of 2, so all three calls are
        // expected to refuse even with loading set.
        assertEquals(listOf(false, false, false), List(3) { InterstitialController.isShow() })
    }
}
