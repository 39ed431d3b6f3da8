// Stand-in for the Google Mobile Ads SDK, which is not served here and is an ad service: a plain
// paid value.
package com.google.android.gms.ads;

public class AdValue {
}
