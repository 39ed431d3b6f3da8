package com.example.promo.interstitial.data.network

import com.example.promo.interstitial.data.model.Interstitial
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

/** The promo server's one call. */
interface InterstitialApi {
    @GET("interstitial")
    fun getInterstitial(): Call<Interstitial>
}

object ApiFactory {

    /** The promo server; a setting, to be pointed at the server before the first getClient. */
    @JvmStatic
    var baseUrl: String = "http://localhost:8080/"

    @JvmStatic
    fun getClient(): InterstitialApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(InterstitialApi::class.java)
}
