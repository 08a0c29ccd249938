// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner slot. loadAd delivers a blank ad at once: the view takes its size and stays empty. */
public class AdView extends View {
    private AdListener adListener;
    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        requestLayout();
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Drops the ad and its listener; a destroyed banner is not used again. */
    public void destroy() {
        adListener = null;
        loaded = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (loaded && adSize != null)
                ? Math.round(adSize.heightDp * getResources().getDisplayMetrics().density) : 0;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
