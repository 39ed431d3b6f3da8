package com.example.promo.interstitial.data.model

/** The media formats the interstitial dialog plays. */
enum class InterstitialFormat {
    VIDEO
}
