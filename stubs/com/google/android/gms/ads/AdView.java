/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what AdsController calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner drawn as a plain green strip. A tap on it is a click on the ad, which opens the
 * advertiser's page outside the app.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(52, 168, 83));
        setMinimumHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
        setOnClickListener(view -> {
            adListener.onAdClicked();
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        });
    }

    /**
     * This stub ignores the size, so the height stays 50 dp. The real SMART_BANNER fits its size
     * to the screen.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers later on the main thread: a blank unit id fails, any other loads. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                adListener.onAdFailedToLoad(new LoadAdError("No ad unit id was set"));
            } else {
                adListener.onAdLoaded();
            }
        });
    }
}
