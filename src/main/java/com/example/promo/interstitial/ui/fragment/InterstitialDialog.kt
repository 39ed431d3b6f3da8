/*
 * Shows a full-screen dialog that plays one interstitial video and reports open, click and close
 * events to an InterstitialListener. Builder or newInstance put the listener, URL and format into
 * the fragment arguments. onCreate reads them back, or reads saved state after recreation, and
 * onActivityCreated then builds the player and wires the views. Playback reads through
 * VideoCache.sDownloadCache, so a video already downloaded by the caching service plays from disk.
 * The close button is made visible when a 5-second countdown ends, and onDestroy releases the
 * player and reports the close.
 */
package com.example.promo.interstitial.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.example.promo.R
import com.example.promo.interstitial.controller.InterstitialController
import com.example.promo.interstitial.data.model.InterstitialFormat
import com.example.promo.interstitial.listener.InterstitialListener
import com.example.promo.interstitial.utils.VideoCache
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util

class InterstitialDialog : DialogFragment() {

    /**
     * Parcelable, so it can travel in the arguments and the saved state bundle.
     */
    private var listener: InterstitialListener? = null
    private var mediaUrl: String? = null
    private var mediaFormat: InterstitialFormat? = null
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var simpleCache: SimpleCache? = null
    private var cacheDataSourceFactory: CacheDataSourceFactory? = null
    private var timer: CountDownTimer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog)
        // On a fresh creation the values come from the arguments set by newInstance; after
        // recreation they come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            arguments?.let { onInitInstance(it) }
        } else {
            onRestoreInstanceState(savedInstanceState)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.interstitial_dialog, container, false)
    }

    /**
     * Runs after onCreateView, so view is set here; initPlayer and initCallback dereference it
     * with !!.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initPlayer()
        initCallback()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onResume() {
        super.onResume()
        // Resumes playback when the dialog returns to the foreground; onPause pauses it and keeps
        // the position.
        simpleExoPlayer?.apply { playWhenReady = true }
    }

    override fun onPause() {
        super.onPause()
        simpleExoPlayer?.apply { playWhenReady = false }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled first so onTick or onFinish cannot touch the views after they are
        // gone. onAdClosed fires on each destroy, so recreation after a configuration change also
        // reports a close, and initCallback then reports another open.
        timer?.cancel()
        simpleExoPlayer?.stop()
        simpleExoPlayer?.release()
        listener?.onAdClosed()
    }

    /**
     * Always uses the same tag, so the dialog can be found in the FragmentManager by that tag.
     */
    fun show(supportFragmentManager: FragmentManager) {
        super.show(supportFragmentManager, INTERSTITIAL_FRAGMENT_TAG)
    }

    private fun onInitInstance(arguments: Bundle) {
        listener = arguments.getParcelable(INTERSTITIAL_LISTENER)
        mediaFormat = arguments.getSerializable(INTERSTITIAL_MEDIA_FORMAT) as InterstitialFormat?
        mediaUrl = arguments.getString(INTERSTITIAL_MEDIA_URL)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(INTERSTITIAL_LISTENER, listener)
        outState.putSerializable(INTERSTITIAL_MEDIA_FORMAT, mediaFormat)
        outState.putString(INTERSTITIAL_MEDIA_URL, mediaUrl)
    }

    private fun onRestoreInstanceState(bundle: Bundle?) {
        this.listener = bundle?.getParcelable(INTERSTITIAL_LISTENER)
        this.mediaFormat = bundle?.getSerializable(INTERSTITIAL_MEDIA_FORMAT) as InterstitialFormat?
        this.mediaUrl = bundle?.getString(INTERSTITIAL_MEDIA_URL)
    }

    private fun initPlayer() {
        // The player and user agent are null if the fragment has no context; the PlayerView lookup
        // below still requires a view.
        simpleExoPlayer = context?.let { SimpleExoPlayer.Builder(it).build() }
        simpleCache = VideoCache.sDownloadCache
        val userAgent = context?.let { Util.getUserAgent(it, getString(R.string.app_name)) }
        // Reads cached ranges first and fetches missing ones over HTTP; FLAG_IGNORE_CACHE_ON_ERROR
        // switches to the network when reading the cache fails.
        cacheDataSourceFactory = CacheDataSourceFactory(
            simpleCache,
            DefaultHttpDataSourceFactory(userAgent),
            CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR
        )
        // Builder.build refuses a null URL, so arguments created through it always carry one.
        val uri = Uri.parse(mediaUrl)
        val progressiveMediaSource =
            ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(uri)
        view?.findViewById<PlayerView>(R.id.pv_ad_interstitial)!!.player = simpleExoPlayer
        simpleExoPlayer?.apply {
            playWhenReady = true
            seekTo(0, 0)
            // With repeat off, the video plays once and stops at its end.
            repeatMode = Player.REPEAT_MODE_OFF
            prepare(progressiveMediaSource, true, false)
        }
    }

    private fun initCallback() {
        // Opened is reported as soon as the views are wired, whether or not playback has started.
        listener?.onAdOpened()
        view?.findViewById<RelativeLayout>(R.id.root)!!.setOnClickListener {
            // A tap anywhere on the root reports the action URL read from InterstitialController
            // at click time, not a URL stored in this dialog.
            listener?.onAdClick(InterstitialController.actionUrl)
        }
        view?.findViewById<ImageView>(R.id.btn_close)!!.setOnClickListener {
            dismiss()
        }
        startTimer()
    }

    private fun startTimer() {
        // Runs for five seconds and ticks about once per second.
        timer = object : CountDownTimer(5000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Adding 999 ms rounds the display up: 5,000 and 4,990 ms show "5", 990 ms shows "1".
                // The text is hidden in onFinish, so it never shows 0.
                val time = ((millisUntilFinished + 999)/1000).toString()
                view?.findViewById<TextView>(R.id.tv_timer_text)!!.text = time
            }

            override fun onFinish() {
                // When the countdown ends, the close button appears and the countdown text is
                // removed from the layout.
                view?.findViewById<ImageView>(R.id.btn_close)!!.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tv_timer_text)!!.visibility = View.GONE
            }
        }
        timer?.start()
    }

    class Builder {

        private var listener: InterstitialListener? = null
        private var mediaUrl: String? = null
        private var mediaFormat: InterstitialFormat? = null

        fun listener(listener: InterstitialListener) = apply { this.listener = listener }

        fun mediaUrl(mediaUrl: String) = apply { this.mediaUrl = mediaUrl }

        fun mediaFormat(mediaFormat: InterstitialFormat) = apply { this.mediaFormat = mediaFormat }

        /**
         * The URL is the only required field; format and listener may stay null, and a missing URL
         * throws here rather than when the video plays.
         */
        fun build() = newInstance(mediaFormat, mediaUrl ?: throw NullPointerException("Url must not be null."), listener)

    }

    companion object {

        private const val INTERSTITIAL_FRAGMENT_TAG = "interstitialDialog"
        private const val INTERSTITIAL_LISTENER = "ARGS_LISTENER"
        private const val INTERSTITIAL_MEDIA_FORMAT = "ARGS_MEDIA_FORMAT"
        private const val INTERSTITIAL_MEDIA_URL = "ARGS_MEDIA_URL"

        /**
         * Everything goes into the arguments so the fragment system can recreate the dialog with
         * the same values.
         */
        fun newInstance(
            mediaFormat: InterstitialFormat?,
            mediaUrl: String,
            listener: InterstitialListener?
        ): InterstitialDialog {

            val fragmentDialog = InterstitialDialog()
            val arg = Bundle()
            arg.putParcelable(INTERSTITIAL_LISTENER, listener)
            arg.putSerializable(INTERSTITIAL_MEDIA_FORMAT, mediaFormat)
            arg.putString(INTERSTITIAL_MEDIA_URL, mediaUrl)
            fragmentDialog.arguments = arg
            return fragmentDialog
        }

    }
}
