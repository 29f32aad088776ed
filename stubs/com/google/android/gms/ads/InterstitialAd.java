/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what AdsController calls. */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * show() puts the ad on screen as a dialog filled green. A tap on it is a click that leaves the
 * app; dismissing the dialog closes the ad.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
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

    /**
     * This stub shows a Dialog, where the real SDK opens a full-screen activity of its own.
     */
    public void show() {
        View ad = new View(context);
        ad.setBackgroundColor(Color.rgb(52, 168, 83));
        ad.setOnClickListener(view -> {
            adListener.onAdClicked();
            adListener.onAdLeftApplication();
        });
        Dialog dialog = new Dialog(context);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> adListener.onAdClosed());
        dialog.show();
        adListener.onAdOpened();
    }
}
