// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network is reached.
package com.google.android.gms.ads;

/** Hears what happens to an ad; the app overrides the calls it cares about. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
