/*
 * Robolectric tests of AdsController's banner path through the stub SDKs. An AdMob banner is shown
 * first, and once it has been clicked enough, Facebook banners replace it until the lockout
 * duration passes. The click count and lockout time persist under the TinyDB keys bannerNumClick
 * and bannerTimerMili. A failed AdMob load is reported to the listener and falls back to Facebook.
 * Each check idles the main looper, because the stub loadAd posts its answer there.
 */
package me.ixvotro.admobinvalidclick.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * One day in milliseconds: 86400 × 1000 = 86,400,000. The long literal keeps 31 * DAY =
     * 2,678,400,000 from overflowing int.
     */
    private static final long DAY = 86400 * 1000L;

    private Activity activity;
    private RelativeLayout layout;
    private TinyDB tinyDB;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RelativeLayout(activity);
        tinyDB = new TinyDB(activity);
    }

    private AdsController.Builder builder(String... bannerIds) {
        return new AdsController.Builder(activity)
                .setBannerIDList(new ArrayList<>(Arrays.asList(bannerIds)))
                .setFacebookBannerId("fb-banner");
    }

    private View shownBanner() {
        // Runs the stub's posted load answer. Exactly one child shows the controller added a
        // single banner.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, layout.getChildCount());
        return layout.getChildAt(0);
    }

    @Test
    public void bannerClicksLockAdmobOutForTheDurationAndFacebookIsShown() {
        AdsController controller = builder("banner-1").setBannerDuration(30 * 86400).build();
        controller.showBanner(layout);
        View admob = shownBanner();
        assertTrue(admob instanceof com.google.android.gms.ads.AdView);

        // With the builder's default limit, the first click leaves the AdMob banner in place and
        // the second removes it.
        admob.performClick();
        assertEquals(1, layout.getChildCount());
        admob.performClick();
        assertEquals(0, layout.getChildCount());
        assertTrue(controller.isBannerClickLimited());

        controller.showBanner(layout);
        assertTrue(shownBanner() instanceof com.facebook.ads.AdView);

        // A new controller on the same app sees the lockout.
        assertTrue(builder("banner-1").setBannerDuration(30 * 86400).build().isBannerClickLimited());
    }

    @Test
    public void lockoutEndsAfterItsDurationAndCanBeSwitchedOff() {
        tinyDB.putInt("bannerNumClick", 2);
        // Two stored clicks stamped 29 days ago are still inside the 30-day duration, so the
        // lockout holds.
        tinyDB.putLong("bannerTimerMili", System.currentTimeMillis() - 29 * DAY);
        AdsController controller = builder("banner-1").setBannerDuration(30 * 86400).build();
        controller.showBanner(layout);
        assertTrue(shownBanner() instanceof com.facebook.ads.AdView);

        layout.removeAllViews();
        // With limiting switched off, the stored clicks are ignored and AdMob is shown.
        AdsController unlimited = builder("banner-1").setLimitAdmobBannerClicks(false).setBannerDuration(30 * 86400).build();
        unlimited.showBanner(layout);
        assertTrue(shownBanner() instanceof com.google.android.gms.ads.AdView);

        layout.removeAllViews();
        // Pushes the stamp 31 days back, past the 30-day duration. The next banner clears the
        // count, and the default of -1 makes sure a missing key cannot pass for 0.
        tinyDB.putLong("bannerTimerMili", System.currentTimeMillis() - 31 * DAY);
        assertFalse(controller.isBannerClickLimited());
        controller.showBanner(layout);
        assertTrue(shownBanner() instanceof com.google.android.gms.ads.AdView);
        assertEquals(0, tinyDB.getInt("bannerNumClick", -1));
    }

    @Test
    public void admobFailureIsReportedAndFacebookShownInstead() {
        List<String> causes = new ArrayList<>();
        // An empty unit id makes the stub AdView fail with "No ad unit id was set". The listener
        // prefixes interstitial reports, so the single expected entry must come from the banner.
        AdsController controller = builder("").build();
        controller.setAdsStatusListener(new AdsController.AdsStatusListener() {
            @Override
            public void onBannerAdFailed(String cause) {
                causes.add(cause);
            }

            @Override
            public void onInterstitialAdFailed(String cause) {
                causes.add("interstitial: " + cause);
            }
        });
        controller.showBanner(layout);
        assertTrue(shownBanner() instanceof com.facebook.ads.AdView);
        assertEquals(Arrays.asList("No ad unit id was set"), causes);

        layout.removeAllViews();
        // With no AdMob ids at all, the Facebook banner is shown as well.
        builder().build().showBanner(layout);
        assertTrue(shownBanner() instanceof com.facebook.ads.AdView);
    }
}
