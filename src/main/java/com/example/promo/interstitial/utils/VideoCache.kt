package com.example.promo.interstitial.utils

import android.content.Context
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/** The one video cache that the caching service fills and the dialog plays from. */
object VideoCache {

    @JvmStatic
    var sDownloadCache: SimpleCache? = null
        private set

    /** Sets the cache up in the app's cache folder; later calls for the same folder keep it. */
    @JvmStatic
    fun init(context: Context) {
        val folder = File(context.applicationContext.cacheDir, "interstitial-video")
        if (sDownloadCache?.cacheDir != folder) {
            sDownloadCache = SimpleCache(folder)
        }
    }
}
