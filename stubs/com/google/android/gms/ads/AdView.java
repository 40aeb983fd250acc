// Stand-in for the Google Mobile Ads library (not served by Maven Central): no ad server is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize mAdSize = null;
    private String mAdUnitId = null;
    private AdListener mAdListener = null;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) { mAdSize = adSize; }
    public AdSize getAdSize() { return mAdSize; }
    public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
    public String getAdUnitId() { return mAdUnitId; }
    public void setAdListener(AdListener listener) { mAdListener = listener; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if ( null == mAdSize ) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(mAdSize.getWidth() * density), widthMeasureSpec),
                Math.round(mAdSize.getHeight() * density));
    }

    /**
     * Answers at once with no network request, unlike the library; a missing size or unit id fails
     * via the listener here, where the library throws.
     */
    public void loadAd(AdRequest request) {
        if ( null == mAdListener ) return;
        if ( null != mAdSize && null != mAdUnitId ) mAdListener.onAdLoaded();
        else mAdListener.onAdFailedToLoad(new LoadAdError(1, "The ad size and ad unit ID must be set", "stand-in"));
    }
}
