package com.example.promo.interstitial.listener

import android.os.Parcelable

/** The interstitial dialog's events; Parcelable, as the dialog keeps it in its arguments and state. */
interface InterstitialListener : Parcelable {
    fun onAdOpened()

    fun onAdClosed()

    fun onAdClick(actionUrl: String?)
}
