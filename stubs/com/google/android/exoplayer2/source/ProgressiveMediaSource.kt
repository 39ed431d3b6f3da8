// Stand-in for the ExoPlayer 2.11 library, which is not served here: a media source that holds
// where its media comes from.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource

class ProgressiveMediaSource private constructor(val dataSourceFactory: DataSource.Factory?, val uri: Uri) {

    class Factory(private val dataSourceFactory: DataSource.Factory?) {
        fun createMediaSource(uri: Uri) = ProgressiveMediaSource(dataSourceFactory, uri)
    }
}
