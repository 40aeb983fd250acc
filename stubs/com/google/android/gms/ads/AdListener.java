// Stand-in for the Google Mobile Ads library (not served by Maven Central): no ad server is reached.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {}
    public void onAdClosed() {}
    public void onAdOpened() {}
    public void onAdFailedToLoad(LoadAdError adError) {}
    public void onAdLoaded() {}
}
