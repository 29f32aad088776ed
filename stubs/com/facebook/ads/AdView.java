/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: only what AdsController calls. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** A banner drawn as a plain blue strip; a tap on it is a click on the ad. */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.rgb(24, 119, 242));
        setMinimumHeight(Math.round(adSize.height * context.getResources().getDisplayMetrics().density));
        setOnClickListener(view -> adListener.onAdClicked(this));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers later on the main thread: a blank placement id fails, any other loads. */
    public void loadAd() {
        // This stub loads nothing from the network, unlike the real SDK; it answers from the
        // placement id alone.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.trim().isEmpty()) {
                adListener.onError(this, new AdError("No placement id was set"));
            } else {
                adListener.onAdLoaded(this);
            }
        });
    }
}
