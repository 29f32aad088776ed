/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what AdsController calls. */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
