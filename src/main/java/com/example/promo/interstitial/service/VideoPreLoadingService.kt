/*
 * Downloads ad videos into the shared VideoCache.sDownloadCache in the background so the
 * interstitial can later play them from disk. Callers pass URLs under VIDEO_URL. onHandleIntent
 * takes them, and preCacheVideo works through the list recursively, one URL per call, handing each
 * to cacheVideo. When a download's progress reaches 100 percent it sets
 * InterstitialController.loading, which is what lets isShow grant a show.
 */
package com.example.promo.interstitial.service

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.example.promo.R
import com.example.promo.interstitial.controller.InterstitialController
import com.example.promo.interstitial.utils.VideoCache
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.google.android.exoplayer2.upstream.cache.CacheUtil
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class VideoPreLoadingService :
    IntentService(VideoPreLoadingService::class.java.simpleName) {

    private var videosList: ArrayList<String>? = null
    private var cachingJob: Job? = null
    private lateinit var mContext: Context
    private var simpleCache: SimpleCache? = null
    private var actionUrl: String? = null

    override fun onHandleIntent(intent: Intent?) {
        mContext = applicationContext
        simpleCache = VideoCache.sDownloadCache
        if (intent != null) {
            val extras = intent.extras
            videosList = extras?.getStringArrayList("VIDEO_URL")
            actionUrl = extras?.getString("ACTION_URL")
            // An absent or empty list does no work; onHandleIntent returns and the IntentService
            // then stops itself.
            if (videosList != null && videosList!!.isNotEmpty()) {
                preCacheVideo(videosList)
            }
        }
    }


    private fun preCacheVideo(videosList: ArrayList<String>?) {
        var videoPath: String? = null
        // Takes and removes the head, so each recursive call sees a shorter list. With URLs A and
        // B, the first call caches A, the second caches B, and the third finds the list empty.
        if (videosList != null && !videosList.isEmpty()) {
            videoPath = videosList[0]
            videosList.removeAt(0)
        } else {
            stopSelf()
        }
        // A null or blank entry ends the recursion here, so URLs after it in the list are not
        // cached.
        if (!videoPath.isNullOrBlank()) {
            val videoUri = Uri.parse(videoPath)
            val dataSpec = DataSpec(videoUri)
            val defaultCacheKeyFactory = CacheUtil.DEFAULT_CACHE_KEY_FACTORY
            val progressListener = CacheUtil.ProgressListener { requestLength, bytesCached, newBytesCached ->
                val downloadPercentage = bytesCached * 100.0 / requestLength
                if (downloadPercentage >= 100.0 ){
                    InterstitialController.loading = true
                }
                Log.d(TAG, "downloadPercentage = $downloadPercentage")
            }
            val userAgent = Util.getUserAgent(this, getString(R.string.app_name))
            val dataSource = DefaultDataSourceFactory(mContext, userAgent).createDataSource()
            // The next URL starts only after this one returns, so videos are cached one at a time
            // off the main thread. onHandleIntent waits for each, as the service stops once it returns.
            cachingJob = GlobalScope.launch(Dispatchers.IO) {
                cacheVideo(dataSpec, defaultCacheKeyFactory, dataSource, progressListener)
            }
            runBlocking { cachingJob?.join() }
            preCacheVideo(videosList)
        }
    }

    private fun cacheVideo(
        dataSpec: DataSpec,
        defaultCacheKeyFactory: CacheKeyFactory,
        dataSource: DataSource,
        progressListener: CacheUtil.ProgressListener
    ) {
        try {
            // Reads the URI through dataSource and writes the bytes into simpleCache under keys
            // from the default cache key factory.
            CacheUtil.cache(
                dataSpec,
                simpleCache,
                defaultCacheKeyFactory,
                dataSource,
                progressListener,
                null
            )
        } catch (e: Exception) {
            // A failure is only logged, so the service goes on to the next URL and this video does
            // not set loading.
            Log.d(TAG, "Exception: " + e.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cachingJob?.cancel()
    }

    companion object {

        private const val TAG = "VideoPreLoadingService"

    }
}
