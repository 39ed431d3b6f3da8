/*
 * The one network request starts in init, so each new instance fetches again. Observers of
 * interstitial get nothing until a successful response with a body arrives.
 */
package com.example.promo.interstitial.ui.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.promo.interstitial.data.model.Interstitial
import com.example.promo.interstitial.data.network.InterstitialApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Fetches the interstitial once, when it is made, and holds the server's answer. */
class InterstitialViewModel(client: InterstitialApi) : ViewModel() {

    private val interstitialData = MutableLiveData<Interstitial>()

    val interstitial: LiveData<Interstitial> get() = interstitialData

    init {
        client.getInterstitial().enqueue(object : Callback<Interstitial> {
            override fun onResponse(call: Call<Interstitial>, response: Response<Interstitial>) {
                // A response with a null body, such as an error status, is dropped. postValue
                // works from any thread.
                response.body()?.let { interstitialData.postValue(it) }
            }

            override fun onFailure(call: Call<Interstitial>, t: Throwable) {
                // Failures are only logged, so interstitial keeps no value.
                Log.d("InterstitialViewModel", "fetch failed: " + t.message)
            }
        })
    }
}
