package com.example.promo.interstitial.data.model

/** The promo server's answer: the ad's media URL and where a tap on it leads. */
data class Interstitial(val ad_url: String?, val action_url: String?)
