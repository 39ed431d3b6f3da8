/*
 * Tests InterstitialDialog on a plain AppCompatActivity: the builder's required URL, the
 * five-second countdown before the close button appears, the listener events for open, click and
 * close, and that the URL and listener survive activity recreation. RecordingListener logs each
 * callback as a string, so a test can compare the whole sequence at once.
 */
package com.example.promo.interstitial

import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.promo.R
import com.example.promo.interstitial.controller.InterstitialController
import com.example.promo.interstitial.listener.InterstitialListener
import com.example.promo.interstitial.ui.fragment.InterstitialDialog
import com.example.promo.interstitial.utils.VideoCache
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Its Parcelable members write nothing, yet the recreate test expects this same instance to keep
 * receiving events afterwards.
 */
class RecordingListener : InterstitialListener {
    val events = mutableListOf<String>()

    override fun onAdOpened() {
        events.add("opened")
    }

    override fun onAdClosed() {
        events.add("closed")
    }

    override fun onAdClick(actionUrl: String?) {
        events.add("click $actionUrl")
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}
}

@RunWith(RobolectricTestRunner::class)
class InterstitialDialogTest {

    private val url = "http://localhost/ad.mp4"
    private val listener = RecordingListener()
    private lateinit var host: ActivityController<AppCompatActivity>

    @Before
    fun setUp() {
        VideoCache.init(RuntimeEnvironment.getApplication())
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(): View {
        InterstitialDialog.Builder().mediaUrl(url).listener(listener).build().show(host.get().supportFragmentManager)
        // Idling commits the fragment transaction, so the dialog and its view exist before they
        // are looked up.
        idle()
        return shownDialog().requireView()
    }

    /**
     * Finds the dialog by the tag "interstitialDialog", which the dialog's own show is expected to
     * use.
     */
    private fun shownDialog() = host.get().supportFragmentManager.findFragmentByTag("interstitialDialog") as InterstitialDialog

    @Test
    fun theBuilderNeedsAUrl() {
        // Building without mediaUrl is expected to throw NullPointerException.
        assertThrows(NullPointerException::class.java) { InterstitialDialog.Builder().listener(listener).build() }
    }

    @Test
    fun theCloseButtonShowsAfterAFiveSecondCountdown() {
        val view = show()
        assertEquals("5", view.requireViewById<TextView>(R.id.tv_timer_text).text.toString())
        assertEquals(View.GONE, view.requireViewById<View>(R.id.btn_close).visibility)
        // Advancing the main looper's clock by five seconds runs the countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.btn_close).visibility)
        assertEquals(View.GONE, view.requireViewById<View>(R.id.tv_timer_text).visibility)
    }

    @Test
    fun aTapReportsTheActionUrlAndClosingReportsClosed() {
        // The click event reports the controller's actionUrl, which is set here before the dialog
        // is shown.
        InterstitialController.actionUrl = "http://localhost/go"
        val view = show()
        view.requireViewById<View>(R.id.root).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        view.requireViewById<View>(R.id.btn_close).performClick()
        idle()
        assertEquals(listOf("opened", "click http://localhost/go", "closed"), listener.events)
    }

    @Test
    fun aRecreatedDialogKeepsItsUrlAndListener() {
        show()
        host.recreate()
        idle()
        // After recreate, the dialog is looked up again by tag, and its player's media source is
        // expected to carry the original URL.
        val player = shownDialog().requireView().requireViewById<PlayerView>(R.id.pv_ad_interstitial).player as SimpleExoPlayer
        assertEquals(url, player.mediaSource!!.uri.toString())
        // The first dialog reports closed as the activity is recreated, then the new one reports
        // opened to the same listener.
        assertEquals(listOf("opened", "closed", "opened"), listener.events)
    }
}
