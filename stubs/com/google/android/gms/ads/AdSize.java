// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network is reached.
package com.google.android.gms.ads;

/** A banner's size: the full width, and a height in dp. */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
