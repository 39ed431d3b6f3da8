// Stand-in for the Google Mobile Ads SDK, which is not served here and is an ad service: a plain
// adapter class, used only as the key of its network-extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
