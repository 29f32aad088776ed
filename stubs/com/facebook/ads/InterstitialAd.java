/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: only what AdsController calls. */
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * show() puts the ad on screen as a dialog filled blue. A tap on it is a click; dismissing the
 * dialog closes the ad.
 */
public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers later on the main thread: a blank placement id fails, any other loads. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId == null || placementId.trim().isEmpty()) {
                adListener.onError(this, new AdError("No placement id was set"));
            } else {
                adListener.onAdLoaded(this);
            }
        });
    }

    /**
     * This stub shows a Dialog, where the real SDK opens a full-screen activity of its own.
     */
    public void show() {
        View ad = new View(context);
        ad.setBackgroundColor(Color.rgb(24, 119, 242));
        ad.setOnClickListener(view -> adListener.onAdClicked(this));
        Dialog dialog = new Dialog(context);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> adListener.onInterstitialDismissed(this));
        dialog.show();
        adListener.onInterstitialDisplayed(this);
        adListener.onLoggingImpression(this);
    }
}
