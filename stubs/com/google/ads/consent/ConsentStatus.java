// Stand-in for the Consent SDK, which is not served here and talks to an ad server: the consent states.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
