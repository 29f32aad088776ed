/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what AdsController calls. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
        // Nothing to set up without the real ad service.
    }
}
