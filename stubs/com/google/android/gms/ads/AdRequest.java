// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network is reached.
package com.google.android.gms.ads;

/** A request for one ad; it carries nothing, since the stand-in only ever delivers a blank ad. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
