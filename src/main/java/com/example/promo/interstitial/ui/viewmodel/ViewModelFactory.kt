/*
 * Returns an InterstitialViewModel built with the given client for any requested class; the
 * unchecked cast fails when some other class is asked for.
 */
package com.example.promo.interstitial.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.promo.interstitial.data.network.InterstitialApi

class ViewModelFactory(private val client: InterstitialApi) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = InterstitialViewModel(client) as T
}
