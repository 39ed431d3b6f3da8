/*
 * Keeps process-wide interstitial state as a singleton: the last ad's media and action URLs,
 * pacing limits, and a loading flag. VideoPreLoadingService sets that flag once a video is fully
 * cached. startCachingService records the URLs and starts that service, and callers then poll
 * isShow. Each allowed show clears the flag, so another cache pass must finish before the next
 * show. saveCurrentTime sets the time base that showDelay is measured from, and the setters change
 * the limits used by later isShow calls.
 */
package com.example.promo.interstitial.controller

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.example.promo.interstitial.data.model.Interstitial
import com.example.promo.interstitial.data.model.InterstitialFormat
import com.example.promo.interstitial.data.network.ApiFactory
import com.example.promo.interstitial.service.VideoPreLoadingService
import com.example.promo.interstitial.ui.viewmodel.InterstitialViewModel
import com.example.promo.interstitial.ui.viewmodel.ViewModelFactory

object InterstitialController {

    var interstitialFormat: InterstitialFormat? = null

    var mediaUrl: String? = null

    var actionUrl: String? = null

    private var sessionCounterMax: Int = 3

    private var counterMax: Int = 3

    private var showDelay: Long = 30000

    /**
     * Counts granted shows; no method here resets it, so sessionCounterMax caps shows for the life
     * of this object.
     */
    private var sessionCounter: Int = 0

    private var counter: Int = 0

    private var saveTime: Long = 0

    /**
     * Set true by VideoPreLoadingService when a download reaches 100 percent, and set back to
     * false by isShow on a granted show.
     */
    var loading: Boolean = false

    @JvmStatic
    fun getMediaFormat(): InterstitialFormat? = interstitialFormat

    @JvmStatic
    fun getMediaLink(): String? = mediaUrl

    @JvmStatic
    fun getActionLink(): String? = actionUrl

    @JvmStatic
    fun setShowDelay(showDelay: Long) {
        this.showDelay = showDelay
    }

    @JvmStatic
    fun setCounterMax(counterMax: Int) {
        this.counterMax = counterMax
    }

    @JvmStatic
    fun setSessionCounterMax(sessionCounterMax: Int) {
        this.sessionCounterMax = sessionCounterMax
    }

    @JvmStatic
    fun saveCurrentTime() {
        saveTime = System.currentTimeMillis()
    }

    // Allows a show once every counterMax calls, only after the video is cached and showDelay has passed,
    // and at most sessionCounterMax times per session.
    @JvmStatic
    fun isShow(): Boolean {
        val timeDifference = System.currentTimeMillis() - saveTime
        // The counter rises on every call, allowed or not. With the defaults, calls 1 and 2 return
        // false. On call 3 the counter is 3: if the video is cached and 30000 ms have passed, it
        // shows and the counter returns to 0; otherwise call 4 retries with counter 4.
        counter += 1
        if (sessionCounter < sessionCounterMax && counter >= counterMax && loading && timeDifference >= showDelay) {
            // Restarting the clock here keeps consecutive shows at least showDelay apart.
            saveTime = System.currentTimeMillis()
            counter = 0
            loading = false
            sessionCounter += 1
            return true
        }
        return false
    }

    @JvmStatic
    fun getInterstitialViewModel(viewModelStoreOwner: ViewModelStoreOwner): InterstitialViewModel {

        // The factory is given the API client; ViewModelProvider returns the same
        // InterstitialViewModel for repeated calls with the same owner.
        return ViewModelProvider(
            viewModelStoreOwner,
            ViewModelFactory(ApiFactory.getClient())
        ).get(InterstitialViewModel::class.java)
    }

    @JvmStatic
    fun startCachingService(packageContext: Context, interstitial: Interstitial?) {
        // Stored before the service starts, so the dialog can read actionUrl on click while
        // caching runs; a null interstitial stores nulls.
        mediaUrl = interstitial?.ad_url
        actionUrl = interstitial?.action_url
        val intent = Intent(packageContext, VideoPreLoadingService::class.java)
        // The service expects a list under VIDEO_URL; a null ad_url becomes a one-element list
        // holding null, which the service skips as blank.
        intent.putStringArrayListExtra("VIDEO_URL", arrayListOf(interstitial?.ad_url))
        intent.putExtra("ACTION_URL", interstitial?.action_url)
        packageContext.startService(intent)
    }

}
