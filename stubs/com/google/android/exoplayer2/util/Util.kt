// Stand-in for the ExoPlayer 2.11 library, which is not served here: its user-agent helper.
package com.google.android.exoplayer2.util

import android.content.Context
import android.os.Build

object Util {
    @JvmStatic
    fun getUserAgent(context: Context, applicationName: String) =
        "$applicationName (Linux;Android ${Build.VERSION.RELEASE}) ${context.packageName}"
}
