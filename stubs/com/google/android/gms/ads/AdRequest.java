// Stand-in for the Google Mobile Ads library (not served by Maven Central): no ad server is reached.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
