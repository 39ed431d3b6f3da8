// Stand-in for the ExoPlayer 2.11 library, which is not served here: a plain view that keeps its
// player and draws nothing of it.
package com.google.android.exoplayer2.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.exoplayer2.Player

class PlayerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var player: Player? = null
}
