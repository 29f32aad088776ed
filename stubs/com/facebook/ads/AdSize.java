/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: only what AdsController calls. */
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
