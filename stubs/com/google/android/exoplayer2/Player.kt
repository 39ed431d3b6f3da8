// Stand-in for the ExoPlayer 2.11 library, which is not served here: a plain renderer stand-in
// that keeps the state set on it and plays nothing.
package com.google.android.exoplayer2

import android.content.Context
import com.google.android.exoplayer2.source.ProgressiveMediaSource

interface Player {
    companion object {
        const val REPEAT_MODE_OFF = 0
    }
}

class SimpleExoPlayer private constructor() : Player {
    var playWhenReady = false
    var repeatMode = Player.REPEAT_MODE_OFF
    var mediaSource: ProgressiveMediaSource? = null
        private set
    var currentPositionMs = 0L
        private set
    var released = false
        private set

    fun seekTo(windowIndex: Int, positionMs: Long) {
        currentPositionMs = positionMs
    }

    fun prepare(mediaSource: ProgressiveMediaSource, resetPosition: Boolean, resetState: Boolean) {
        this.mediaSource = mediaSource
        if (resetPosition) {
            currentPositionMs = 0
        }
    }

    fun stop() {
        playWhenReady = false
    }

    fun release() {
        released = true
    }

    class Builder(context: Context) {
        fun build() = SimpleExoPlayer()
    }
}
