/*
 * Chooses between AdMob and Facebook Audience Network for banner and interstitial ads, using click
 * counters and timestamps kept in TinyDB so that AdMob is served only until a set number of clicks
 * and then again once a lockout period has passed. A Builder collects the settings, and build()
 * creates the controller, which initializes MobileAds and, when a server URL is given, starts
 * AdsSync; its result overwrites the builder's fields and preloads a banner. Callers then use
 * showBanner with a layout and showInterstitial with a view and a 1-based activity number. Failed
 * AdMob loads fall through to the Facebook equivalent. After an interstitial is dismissed, fails
 * on Facebook, or is skipped by the spacing rule, the controller can start the next activity named
 * in the builder. The controller keeps the builder object itself, so later reads see any values
 * the server reply wrote into it.
 */
package me.ixvotro.admobinvalidclick.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.ixvotro.admobinvalidclick.library.AsyncBackground.AdsSync;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsController {

    private Context context;
    /**
     * Shared with the Builder that created this controller; onAdOnline and loadVariables write
     * server values into it, and every later decision reads from it.
     */
    private Builder builder;
    /**
     * Persists state across launches under the keys bannerNumClick, bannerTimerMili,
     * interNumClick, interTimerMili, AdmobInterLoadingTimer and FacebookInterLoadingTimer.
     */
    private TinyDB tinyDB;
    private AdsStatusListener listener;
    /**
     * AdMob banner; null until loadAdmobBanner first runs, and showBannerView treats null as "load
     * first, attach later".
     */
    private com.google.android.gms.ads.AdView mAdView;
    /**
     * Facebook banner, with the same null meaning as mAdView.
     */
    AdView adView;
    /**
     * Layout remembered by showBannerView when no view existed yet; the onAdLoaded callbacks
     * attach the finished banner here.
     */
    private RelativeLayout relativeLayout;

    /**
     * Reached only through Builder.build(); serverURL must not be null, because trim() is called
     * on it.
     */
    private AdsController(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
        tinyDB = new TinyDB(context);
        listener = null;
        MobileAds.initialize(context);
        // A blank or whitespace-only URL skips the fetch, so the builder's own values stay in
        // force.
        if (!this.builder.serverURL.trim().isEmpty()) {
            onAdOnline(builder.serverURL, builder);
        }
    }

    /**
     * The AdsSync subclass logs progress in debug builds, and in onAdResult copies each delivered
     * setting into the shared builder before preloading a banner with those values.
     */
    private void onAdOnline(String webURL, final Builder builder) {
        AdsSync mAsync = new AdsSync(context, webURL) {
            @Override
            protected void onDataPreExecute() {
                if (BuildConfig.DEBUG)
                    Log.d("AdClicksLog", "onAdOnline loading...");
            }

            @Override
            protected void onDataExecute(String action, String reply) {
                if (BuildConfig.DEBUG)
                    Log.d("AdClicksLog", "onAdOnline status is " + reply);
            }

            @Override
            protected void onAdResult(boolean limitAdmobInterClicks, boolean limitAdmobBannerClicks, int interMaxNum, int bannerMaxNum, int interTimer, int bannerTimer, boolean testAds, List<String> interIdLists, List<String> bannerIdLists, int loadingTimer, boolean showProgressBar, List<String> nextActivitiesName, boolean autoMoveActivity, String facebookBannerId, String facebookInterstitial) {
                builder.limitAdmobBannerClicks = limitAdmobBannerClicks;
                builder.limitAdmobInterClicks = limitAdmobInterClicks;
                builder.interMaxNum = interMaxNum;
                builder.bannerMaxNum = bannerMaxNum;
                builder.interTimer = interTimer;
                builder.bannerTimer = bannerTimer;
                builder.testAds = testAds;
                builder.loadingTimer = loadingTimer;
                builder.showProgressBar = showProgressBar;
                builder.autoMoveActivities = autoMoveActivity;
                builder.facebookBannerId = facebookBannerId;
                builder.facebookInterstitialId = facebookInterstitial;
                builder.bannerIdLists = bannerIdLists;
                builder.interIdLists = interIdLists;
                builder.nextActivitiesName = nextActivitiesName;
                // Any exception raised while building the banner is only logged in debug builds,
                // so a bad server value cannot crash the callback.
                try {
                    initialBanner();
                } catch (Exception e) {
                    if (BuildConfig.DEBUG)
                        Log.d("AdClicksLog", "onAdOnline AdMob Build Failed causes :" + e);
                }
            }
        };
        // Runs asynchronously; calls made before onAdResult arrives use the builder's earlier
        // values.
        mAsync.execute();
    }

    public void setAdsStatusListener(AdsStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Preloads a banner using the same AdMob-or-Facebook rule as showBanner, without attaching it
     * unless a layout was already remembered. With bannerMaxNum 2, stored counts 0 and 1 choose
     * AdMob, and 2 falls to the lockout check.
     */
    private void initialBanner() {
        if (builder.limitAdmobBannerClicks) {
            if (tinyDB.getInt("bannerNumClick", 0) < builder.bannerMaxNum) {
                loadAdmobBanner();
            } else {
                // The banner lockout lasts bannerTimer seconds from the stamped click. With the
                // default 86400 this is 86,400,000 ms, or 24 hours. When it has passed, the
                // counter is reset here so AdMob is served again. The product is a long, so
                // lockouts longer than 2147483 s do not overflow.
                if (System.currentTimeMillis() >= tinyDB.getLong("bannerTimerMili", 0) + (builder.bannerTimer * 1000L)) {
                    tinyDB.putInt("bannerNumClick", 0);
                    loadAdmobBanner();
                } else {
                    loadFacebookBanner();
                }
            }
        } else {
            loadAdmobBanner();
        }
    }

    /**
     * Public entry for placing a banner. It applies the click limit and, once the lockout has
     * expired, clears the counter before showing AdMob.
     */
    public void showBanner(RelativeLayout relativeLayout) {
        if (builder.limitAdmobBannerClicks) {
            if (tinyDB.getInt("bannerNumClick", 0) < builder.bannerMaxNum) {
                showBannerView(relativeLayout, true);
            } else {
                // Same expiry test as in initialBanner: the stored stamp plus bannerTimer seconds,
                // as a long product.
                if (System.currentTimeMillis() >= tinyDB.getLong("bannerTimerMili", 0) + (builder.bannerTimer * 1000L)) {
                    tinyDB.putInt("bannerNumClick", 0);
                    showBannerView(relativeLayout, true);
                } else {
                    showBannerView(relativeLayout, false);
                }
            }
        } else {
            showBannerView(relativeLayout, true);
        }
    }

    /**
     * Builds a SMART_BANNER AdMob view from the id list, or goes to Facebook when the list is
     * empty.
     */
    private void loadAdmobBanner() {
        if (builder.bannerIdLists.size() > 0) {
            Random rand = new Random();
            // Picks only among the first three ids. With five ids nextInt(3) yields 0 to 2; with
            // one id it always yields 0.
            int n = rand.nextInt(Math.min(builder.bannerIdLists.size(), 3));
            mAdView = new com.google.android.gms.ads.AdView(context);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            // In test mode a fixed test unit id replaces the chosen list entry.
            if (builder.testAds) {
                mAdView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
            } else {
                mAdView.setAdUnitId(builder.bannerIdLists.get(n));
            }

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            mAdView.loadAd(adRequestBuilder.build());
            mAdView.setAdListener(new AdListener() {

                // Attaches only if showBannerView had stored a layout before this view existed.
                public void onAdLoaded() {
                    if (AdsController.this.relativeLayout != null) {
                        showBannerView(relativeLayout, true);
                    }
                }

                // Reports the AdMob message to the optional listener, then replaces the banner
                // with a Facebook one.
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (listener != null) {
                        listener.onBannerAdFailed(loadAdError.getMessage());
                    }
                    loadFacebookBanner();
                }

                public void onAdOpened() {
                }

                public void onAdClicked() {

                }

                // Banner clicks are counted here, not in onAdClicked. When the count reaches
                // bannerMaxNum the time is stamped to start the lockout, and every child of the
                // banner's parent is removed, not only the banner.
                public void onAdLeftApplication() {
                    tinyDB.putInt("bannerNumClick", tinyDB.getInt("bannerNumClick", 0) + 1);
                    if (tinyDB.getInt("bannerNumClick", 0) >= builder.bannerMaxNum) {
                        tinyDB.putLong("bannerTimerMili", System.currentTimeMillis());
                        if (mAdView.getParent() != null) {
                            ((ViewGroup) mAdView.getParent()).removeAllViews();
                        }
                    }
                }

                public void onAdClosed() {

                }
            });
        } else {
            loadFacebookBanner();
        }
    }

    /**
     * Creates a 50dp-high Facebook banner and attaches it through showBannerView once loaded;
     * nothing falls back further if it fails.
     */
    private void loadFacebookBanner() {
        // In test mode the placement id gets a test ad type prefix before the '#'.
        String bannerId = builder.testAds ? "IMG_16_9_APP_INSTALL#" + builder.facebookBannerId : builder.facebookBannerId;
        adView = new AdView(context, bannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new com.facebook.ads.AdListener() {
            // Load errors are ignored here, so no banner appears and the listener is not told.
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (AdsController.this.relativeLayout != null) {
                    showBannerView(relativeLayout, false);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }

    /**
     * When the chosen view does not exist yet, it stores the layout and starts a load, and the
     * load callback comes back here to attach. Otherwise it detaches the view from any earlier
     * parent by clearing that parent, then adds it to the given layout; a null layout attaches
     * nothing.
     */
    private void showBannerView(RelativeLayout relativeLayout, boolean isAdmob) {
        if (isAdmob) {
            if (mAdView == null) {
                this.relativeLayout = relativeLayout;
                loadAdmobBanner();
            } else {
                if (relativeLayout != null) {
                    if (mAdView.getParent() != null) {
                        ((ViewGroup) mAdView.getParent()).removeAllViews();
                    }
                    relativeLayout.addView(mAdView);
                }

            }
        } else {
            if (adView == null) {
                this.relativeLayout = relativeLayout;
                loadFacebookBanner();
            } else {
                if (relativeLayout != null) {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeAllViews();
                    }
                    relativeLayout.addView(adView);
                }
            }
        }
    }

    /**
     * nextActivity is 1-based; for example 1 becomes index 0 into nextActivitiesName. The counter
     * and lockout rule matches showBanner, with Facebook served while AdMob is locked out.
     */
    public void showInterstitial(View nextView, int nextActivity) {
        int nextIndex = nextActivity - 1;
        if (builder.limitAdmobInterClicks) {
            if (tinyDB.getInt("interNumClick", 0) < builder.interMaxNum) {
                showAdmobInterAd(nextView, nextIndex);
            } else {
                if (System.currentTimeMillis() >= tinyDB.getLong("interTimerMili", 0) + (builder.interTimer * 1000L)) {
                    tinyDB.putInt("interNumClick", 0);
                    showAdmobInterAd(nextView, nextIndex);
                } else {
                    showFacebookInterstitial(nextView, nextIndex);
                }
            }
        } else {
            showAdmobInterAd(nextView, nextIndex);
        }
    }

    /**
     * Read-only check: unlike showBanner it ignores limitAdmobBannerClicks and does not reset the
     * counter. With bannerMaxNum 2, count 2 and a stamp 1 hour old under the default 86400 s, it
     * returns true.
     */
    public boolean isBannerClickLimited() {
        boolean isLimited = false;
        if (tinyDB.getInt("bannerNumClick", 0) < builder.bannerMaxNum) {
            isLimited = false;
        } else {
            if (System.currentTimeMillis() >= tinyDB.getLong("bannerTimerMili", 0) + (builder.bannerTimer * 1000L)) {
                isLimited = false;
            } else {
                isLimited = true;
            }
        }

        return isLimited;
    }

    /**
     * Interstitial counterpart of isBannerClickLimited, using interNumClick, interTimerMili and
     * interTimer.
     */
    public boolean isInterstitialClickLimited() {
        boolean isLimited = false;
        if (tinyDB.getInt("interNumClick", 0) < builder.interMaxNum) {
            isLimited = false;
        } else {
            if (System.currentTimeMillis() >= tinyDB.getLong("interTimerMili", 0) + (builder.interTimer * 1000L)) {
                isLimited = false;
            } else {
                isLimited = true;
            }
        }

        return isLimited;
    }

    /**
     * Spaces AdMob interstitials at least loadingTimer seconds apart, timed from the last one
     * shown, then loads a fresh ad and shows it as soon as it arrives.
     */
    private void showAdmobInterAd(View nextView, int nextIndex) {
        if (builder.interIdLists.size() > 0) {
            long lastSavedTime = tinyDB.getLong("AdmobInterLoadingTimer", 0);
            long currentTime = System.currentTimeMillis();
            long loadTimeMill = (currentTime - lastSavedTime);
            // A stored 0 means none was ever shown. With loadingTimer 90 and the last shown 30 s
            // ago, 30000 is below 90000, so this call waits or skips. The limit is computed in
            // int.
            if ((lastSavedTime != 0) && (loadTimeMill < (builder.loadingTimer * 1000))) {
                if (builder.showProgressBar) {
                    // For that example the remaining 60000 ms shows as "60s".
                    Toast.makeText(context, "An ad will be showing after " + ((builder.loadingTimer * 1000) - loadTimeMill) / 1000 + "s", Toast.LENGTH_LONG).show();
                    // The view stays disabled until the delayed retry runs, so it cannot start a
                    // second request meanwhile. The no-argument Handler needs a thread with a
                    // Looper.
                    nextView.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAdmobInterAd(nextView, nextIndex);
                            nextView.setEnabled(true);
                        }
                    }, (builder.loadingTimer * 1000) - loadTimeMill);
                } else {
                    // Without the progress option the ad is skipped for now, and only the
                    // navigation happens.
                    if (builder.autoMoveActivities) {
                        if (builder.nextActivitiesName.size() > 0) {
                            if (nextIndex < builder.nextActivitiesName.size()) {
                                try {
                                    Class<?> cl = Class.forName(builder.nextActivitiesName.get(nextIndex));
                                    Intent intent = new Intent(context, cl);
                                    // NEW_TASK lets startActivity work when context is not an
                                    // Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    // A name that is not a loadable class is only printed, and no
                                    // screen is started.
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Reached when the activity list is empty; only a toast appears.
                            Toast.makeText(context, "No Interstitial Ids is available", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                Random rand = new Random();
                // Same choice among at most the first three ids as the banner.
                int n = rand.nextInt(Math.min(builder.interIdLists.size(), 3));

                // A new ad object per call; nothing keeps it after its callbacks finish.
                InterstitialAd mInterstitialAd = new InterstitialAd(context);
                if (builder.testAds) {
                    mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
                } else {
                    mInterstitialAd.setAdUnitId(builder.interIdLists.get(n));
                }
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                mInterstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        mInterstitialAd.show();
                        // The stamp starts the loadingTimer spacing checked at the start of this
                        // method.
                        tinyDB.putLong("AdmobInterLoadingTimer", System.currentTimeMillis());
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Code to be executed when an ad request fails.
                        showFacebookInterstitial(nextView, nextIndex);
                        if (listener != null) {
                            listener.onInterstitialAdFailed(loadAdError.getMessage());
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when the ad is displayed.
                    }

                    @Override
                    public void onAdClicked() {
                        // Interstitial clicks are counted in onAdClicked. With interMaxNum 2 the
                        // second click stamps interTimerMili, and showInterstitial then serves
                        // Facebook until interTimer seconds pass.
                        tinyDB.putInt("interNumClick", tinyDB.getInt("interNumClick", 0) + 1);
                        if (tinyDB.getInt("interNumClick", 0) >= builder.interMaxNum) {
                            tinyDB.putLong("interTimerMili", System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when when the interstitial ad is closed.
                        if (builder.autoMoveActivities) {
                            if (builder.nextActivitiesName.size() > 0) {
                                if (nextIndex < builder.nextActivitiesName.size()) {
                                    try {
                                        Class<?> cl = Class.forName(builder.nextActivitiesName.get(nextIndex));
                                        Intent intent = new Intent(context, cl);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Toast.makeText(context, "No Interstitial Ids is available", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        } else {
            showFacebookInterstitial(nextView, nextIndex);
        }
    }

    /**
     * Facebook path with its own spacing stamp, FacebookInterLoadingTimer, and no click limit.
     * Every outcome except the progress retry leads to the same navigation.
     */
    private void showFacebookInterstitial(View nextView, int nextIndex) {
        long lastSavedTime = tinyDB.getLong("FacebookInterLoadingTimer", 0);
        long currentTime = System.currentTimeMillis();
        long loadTimeMill = (currentTime - lastSavedTime);
        if ((lastSavedTime != 0) && (loadTimeMill < (builder.loadingTimer * 1000))) {
            if (builder.showProgressBar) {
                Toast.makeText(context, "An ad will be showing after " + ((builder.loadingTimer * 1000) - loadTimeMill) / 1000 + "s", Toast.LENGTH_LONG).show();
                nextView.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFacebookInterstitial(nextView, nextIndex);
                        nextView.setEnabled(true);
                    }
                }, (builder.loadingTimer * 1000) - loadTimeMill);
            } else {
                if (builder.autoMoveActivities) {
                    if (builder.nextActivitiesName.size() > 0) {
                        if (nextIndex < builder.nextActivitiesName.size()) {
                            try {
                                Class<?> cl = Class.forName(builder.nextActivitiesName.get(nextIndex));
                                Intent intent = new Intent(context, cl);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        // Here an empty list is only logged, not toasted.
                        Log.e("AdController", "No Activity is available");
                    }
                }
            }
        } else {
            // Same test prefix rule as the Facebook banner.
            String interId = builder.testAds ? "IMG_16_9_APP_INSTALL#" + builder.facebookInterstitialId : builder.facebookInterstitialId;
            com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(context, interId);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Navigation follows dismissal, like onAdClosed on the AdMob side.
                    if (builder.autoMoveActivities) {
                        if (builder.nextActivitiesName.size() > 0) {
                            if (nextIndex < builder.nextActivitiesName.size()) {
                                try {
                                    Class<?> cl = Class.forName(builder.nextActivitiesName.get(nextIndex));
                                    Intent intent = new Intent(context, cl);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            Log.e("AdController", "No Activity is available");
                        }
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Even on error the next activity is started, so the flow continues without an
                    // ad.
                    Log.e("AdController", adError.getErrorMessage());
                    if (builder.autoMoveActivities) {
                        if (builder.nextActivitiesName.size() > 0) {
                            if (nextIndex < builder.nextActivitiesName.size()) {
                                try {
                                    Class<?> cl = Class.forName(builder.nextActivitiesName.get(nextIndex));
                                    Intent intent = new Intent(context, cl);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            Log.e("AdController", "No Activity is available");
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Shown the moment it loads; the stamp starts the spacing window.
                    interstitialAd.show();
                    tinyDB.putLong("FacebookInterLoadingTimer", System.currentTimeMillis());
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            // In test mode a fixed device id is registered as a test device before loading.
            if (builder.testAds) {
                AdSettings.addTestDevice("e935f75b-6e99-4e1f-90f5-066e82b4b99a");
            }
            interstitialAd.loadAd();
        }
    }


    /**
     * Fetches the body at urlWebService on a background thread and hands it to loadVariables on
     * the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private void getJSON(final String urlWebService, final Context context) {
        // A local non-static AsyncTask holds references to the controller, which is the lint
        // warning the annotation suppresses.
        class GetJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);
                loadVariables(json, context);
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    URL url = new URL(urlWebService);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    // Lines are joined with '\n' and trimmed; any failure while opening or reading
                    // returns null instead of text.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    return sb.toString().trim();
                } catch (Exception e) {
                    return null;

                }
            }
        }
        GetJSON getJSON = new GetJSON();
        getJSON.execute();
    }

    /**
     * Parses the settings JSON and copies it into the builder. All keys are read before any field
     * is written, so a missing or mistyped key throws JSONException, which is caught, and the
     * builder keeps every earlier value.
     */
    private void loadVariables(String json, Context context) {
        try {
            JSONObject obj = new JSONObject(json);

            JSONArray bannerIdArray = obj.getJSONArray("bannerIdLists");
            List<String> bannerIdLists = new ArrayList<>();
            for (int i = 0, count = bannerIdArray.length(); i < count; i++) {
                // Caps the stored ids at three, which matches the min(size, 3) used when one is
                // picked.
                if (i < 3) { // ONLY ADD MAX OF 3
                    bannerIdLists.add(bannerIdArray.get(i).toString());
                } else {
                    break;
                }
            }

            JSONArray interIdArray = obj.getJSONArray("interIdLists");
            List<String> interIdLists = new ArrayList<>();
            for (int i = 0, count = interIdArray.length(); i < count; i++) {
                if (i < 3) { // ONLY ADD MAX OF 3
                    interIdLists.add(interIdArray.get(i).toString());
                } else {
                    break;
                }
            }

            JSONArray nextActivitiesArray = obj.getJSONArray("nextActivitiesName");
            List<String> nextActivitiesName = new ArrayList<>();
            // Activity names are not capped; each index maps to a nextActivity number minus one.
            for (int i = 0, count = nextActivitiesArray.length(); i < count; i++) {
                nextActivitiesName.add(nextActivitiesArray.get(i).toString());
            }

            boolean limitAdmobBannerClicks = obj.getBoolean("limitAdmobBannerClicks");
            boolean limitAdmobInterClicks = obj.getBoolean("limitAdmobInterClicks");
            int interMaxNum = obj.getInt("interMaxNum");
            int bannerMaxNum = obj.getInt("bannerMaxNum");
            int interTimer = obj.getInt("interTimer");
            int bannerTimer = obj.getInt("bannerTimer");
            boolean testAds = obj.getBoolean("testAds");
            int loadingTimer = obj.getInt("loadingTimer");
            boolean showProgressBar = obj.getBoolean("showProgressBar");
            boolean autoMoveActivities = obj.getBoolean("autoMoveActivities");

            // Unlike onAdResult, this leaves the Facebook ids unchanged.
            builder.limitAdmobBannerClicks = limitAdmobBannerClicks;
            builder.limitAdmobInterClicks = limitAdmobInterClicks;
            builder.interMaxNum = interMaxNum;
            builder.bannerMaxNum = bannerMaxNum;
            builder.interTimer = interTimer;
            builder.bannerTimer = bannerTimer;
            builder.testAds = testAds;
            builder.loadingTimer = loadingTimer;
            builder.showProgressBar = showProgressBar;
            builder.autoMoveActivities = autoMoveActivities;
            builder.bannerIdLists = bannerIdLists;
            builder.interIdLists = interIdLists;
            builder.nextActivitiesName = nextActivitiesName;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Optional callback for AdMob load failures; each call site checks it for null first.
     */
    public interface AdsStatusListener {
        void onBannerAdFailed(String cause);

        void onInterstitialAdFailed(String cause);
    }

    /**
     * Mutable settings holder whose defaults give two clicks and a 24-hour lockout per ad type,
     * plus a 90-second interstitial spacing.
     */
    public static class Builder {

        private final Context context;
        private boolean limitAdmobBannerClicks, limitAdmobInterClicks, testAds, showProgressBar, autoMoveActivities;
        private String serverURL;
        private int interMaxNum, bannerMaxNum, interTimer, bannerTimer, loadingTimer;
        /**
         * Lists start empty. An empty id list sends that ad type straight to Facebook, and an
         * empty activity list disables navigation.
         */
        private List<String> interIdLists = new ArrayList<>();
        private List<String> bannerIdLists = new ArrayList<>();
        private List<String> nextActivitiesName = new ArrayList<>();
        /**
         * Empty Facebook ids are passed to the Facebook SDK as given.
         */
        private String facebookBannerId = "";
        private String facebookInterstitialId = "";

        /**
         * serverURL starts as "", so no fetch happens unless setServerURL supplies one.
         */
        public Builder(Context context) {
            this.context = context;
            limitAdmobBannerClicks = true;
            limitAdmobInterClicks = true;
            interMaxNum = 2;
            bannerMaxNum = 2;
            interTimer = 86400;
            bannerTimer = 86400;
            testAds = false;
            serverURL = "";
            loadingTimer = 90;
            showProgressBar = false;
            autoMoveActivities = true;
        }

        public Builder setLimitAdmobBannerClicks(boolean limitAdmobBannerClicks) {
            this.limitAdmobBannerClicks = limitAdmobBannerClicks;
            return this;
        }

        public Builder setLimitAdmobInterClicks(boolean limitAdmobInterClicks) {
            this.limitAdmobInterClicks = limitAdmobInterClicks;
            return this;
        }

        public Builder setInterstitialMaxClick(int interMaxNum) {
            this.interMaxNum = interMaxNum;
            return this;
        }

        public Builder setBannerMaxClick(int bannerMaxNum) {
            this.bannerMaxNum = bannerMaxNum;
            return this;
        }

        /**
         * Value in seconds, multiplied by 1000 as a long in the expiry checks; 86400 gives 24
         * hours.
         */
        public Builder setInterstitialDuration(int interTimer) {
            this.interTimer = interTimer;
            return this;
        }

        public Builder setBannerDuration(int bannerTimer) {
            this.bannerTimer = bannerTimer;
            return this;
        }

        /**
         * The list is stored as passed, and a server reply later replaces it with a new list.
         */
        public Builder setInterstitialIDList(List<String> interIdLists) {
            this.interIdLists = interIdLists;
            return this;
        }

        public Builder setBannerIDList(List<String> bannerIdLists) {
            this.bannerIdLists = bannerIdLists;
            return this;
        }

        public Builder setTestAds(boolean testAds) {
            this.testAds = testAds;
            return this;
        }

        public Builder setShowProgressBar(boolean showProgressBar) {
            this.showProgressBar = showProgressBar;
            return this;
        }

        public Builder setServerURL(String serverURL) {
            this.serverURL = serverURL;
            return this;
        }

        /**
         * Seconds between interstitials; the code multiplies it by 1000 in int arithmetic.
         */
        public Builder setLoadingTimer(int loadingTimer) {
            this.loadingTimer = loadingTimer;
            return this;
        }

        /**
         * Order matters: entry k is started for showInterstitial(view, k + 1).
         */
        public Builder setNextActivityName(List<String> nextActivitiesName) {
            this.nextActivitiesName = nextActivitiesName;
            return this;
        }

        public Builder setAutoMoveActivities(boolean autoMoveActivities) {
            this.autoMoveActivities = autoMoveActivities;
            return this;
        }

        public Builder setFacebookBannerId(String id) {
            facebookBannerId = id;

            return this;
        }

        public Builder setFacebookInterstitial(String id) {
            facebookInterstitialId = id;
            return this;
        }

        /**
         * The controller keeps this builder instance, so server replies change the values this
         * builder holds.
         */
        public AdsController build() {
            return new AdsController(context, this);
        }

    }

}
