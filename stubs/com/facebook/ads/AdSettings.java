/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: only what AdsController calls. */
package com.facebook.ads;

public class AdSettings {
    /**
     * The real SDK registers the hash as a test device. This stub ignores it.
     */
    public static void addTestDevice(String deviceIdHash) {
        // Every ad of the stand-in is a test ad already.
    }
}
