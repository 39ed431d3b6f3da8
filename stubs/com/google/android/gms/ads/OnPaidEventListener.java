// Stand-in for the Google Mobile Ads SDK, which is not served here and is an ad service: a plain listener.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
