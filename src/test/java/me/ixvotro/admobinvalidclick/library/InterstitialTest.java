/*
 * Robolectric tests of AdsController's interstitial path through the stub SDKs, whose ads appear
 * as dialogs. Closing an ad starts the configured next activity. Clicks up to the maximum lock
 * AdMob out, and Facebook is shown until the duration has passed. A request within the loading
 * timer of the last shown ad either waits, behind a toast and a disabled button, or moves straight
 * on. The shown times are stamped in TinyDB under AdmobInterLoadingTimer and
 * FacebookInterLoadingTimer, and the tests read these to tell which network was shown.
 */
package me.ixvotro.admobinvalidclick.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    /**
     * Named to the controller by class name. Only that name is checked in the started Intent.
     */
    public static class NextActivity extends Activity {
    }

    private Activity activity;
    private Button button;
    private TinyDB tinyDB;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new Button(activity);
        tinyDB = new TinyDB(activity);
    }

    private AdsController.Builder builder(String... interIds) {
        return new AdsController.Builder(activity)
                .setInterstitialIDList(new ArrayList<>(Arrays.asList(interIds)))
                .setFacebookInterstitial("fb-inter")
                .setNextActivityName(Collections.singletonList(NextActivity.class.getName()));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the pending loads and returns the interstitial then on screen, or null. */
    private Dialog shownAd() {
        // Resetting first means getLatestDialog can only return a dialog shown during this idle,
        // not one left from an earlier call.
        ShadowDialog.reset();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Taps the view the stub set as content, which the stub wires to the ad listener's click
     * callback.
     */
    private void click(Dialog ad) {
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
    }

    private void close(Dialog ad) {
        // Dismissing fires the stub's close callback, and idling runs anything it posted.
        ad.dismiss();
        idle();
    }

    private void assertNextActivityStarted() {
        // getNextStartedActivity consumes the intent, so a later call sees only newer starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(NextActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void closingTheInterstitialStartsTheNextActivity() {
        builder("inter-1").build().showInterstitial(button, 1);
        Dialog ad = shownAd();
        assertNotNull(ad);
        assertTrue(tinyDB.getLong("AdmobInterLoadingTimer", 0) > 0);
        close(ad);
        assertNextActivityStarted();

        // With a loading timer of 0 and argument 2, closing this ad starts no activity. The
        // earlier intent was already consumed, so null here means nothing new.
        builder("inter-1").setLoadingTimer(0).build().showInterstitial(button, 2);
        close(shownAd());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clicksLockAdmobOutUntilTheDurationHasPassed() {
        // A maximum of one click means a single click locks AdMob out.
        AdsController controller = builder("inter-1").setInterstitialMaxClick(1).setLoadingTimer(0)
                .setInterstitialDuration(30 * 86400).build();
        controller.showInterstitial(button, 1);
        Dialog ad = shownAd();
        click(ad);
        close(ad);
        assertEquals(1, tinyDB.getInt("interNumClick", 0));
        assertTrue(controller.isInterstitialClickLimited());

        long admobShown = tinyDB.getLong("AdmobInterLoadingTimer", 0);
        // Moves the AdMob stamp back 1 ms. If AdMob were shown again the stamp would change, so
        // finding it unchanged proves Facebook was shown instead.
        tinyDB.putLong("AdmobInterLoadingTimer", admobShown - 1);
        controller.showInterstitial(button, 1);
        close(shownAd());
        assertEquals(admobShown - 1, tinyDB.getLong("AdmobInterLoadingTimer", 0));
        assertTrue(tinyDB.getLong("FacebookInterLoadingTimer", 0) > 0);

        // 31 × 86400 × 1000 = 2,678,400,000 ms, past the 30-day duration and beyond int range,
        // hence the long literal.
        tinyDB.putLong("interTimerMili", System.currentTimeMillis() - 31 * 86400 * 1000L);
        assertFalse(controller.isInterstitialClickLimited());
        controller.showInterstitial(button, 1);
        close(shownAd());
        // ">=" because the clock may not have moved; a rewritten stamp means AdMob was shown
        // again.
        assertTrue(tinyDB.getLong("AdmobInterLoadingTimer", 0) >= admobShown);
        assertEquals(0, tinyDB.getInt("interNumClick", -1));
    }

    @Test
    public void aRequestWithinTheLoadingTimerWaitsOrMovesOn() {
        AdsController controller = builder("inter-1").setInterstitialMaxClick(1)
                .setShowProgressBar(true).setLoadingTimer(30).build();
        controller.showInterstitial(button, 1);
        Dialog ad = shownAd();
        click(ad);
        close(ad);
        // AdMob is locked out by the click, so this request shows Facebook and stamps
        // FacebookInterLoadingTimer.
        controller.showInterstitial(button, 1);
        close(shownAd());
        long admobShown = tinyDB.getLong("AdmobInterLoadingTimer", 0);
        long facebookShown = tinyDB.getLong("FacebookInterLoadingTimer", 0);
        assertTrue(facebookShown > 0);
        // Clears the started intents, so the check at the end sees only a fresh start.
        shadowOf(activity).clearNextStartedActivities();

        // This request falls within 30 seconds of the Facebook stamp. With the progress bar on, no
        // ad is shown now, a toast announces the wait, and the button is disabled.
        controller.showInterstitial(button, 1);
        assertNull(shownAd());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An ad will be showing after "));
        assertFalse(button.isEnabled());
        // The wait is over: the stamp is put back, since Robolectric's clock does not move it.
        tinyDB.putLong("FacebookInterLoadingTimer", facebookShown - 30 * 1000L);
        // Makes the latest dialog the delayed one.
        ShadowDialog.reset();
        // Runs the task the wait scheduled 30 seconds ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(button.isEnabled());
        // The AdMob stamp is unchanged and the Facebook stamp rewritten, so the delayed ad came
        // from Facebook.
        assertEquals(admobShown, tinyDB.getLong("AdmobInterLoadingTimer", 0));
        assertTrue(tinyDB.getLong("FacebookInterLoadingTimer", 0) >= facebookShown);

        // Without the progress bar, no ad: the next activity at once.
        builder("inter-1").setInterstitialMaxClick(2).setLoadingTimer(30).build().showInterstitial(button, 1);
        // Two clicks are allowed here, so the one stored click does not lock AdMob out, yet the
        // AdMob stamp from this test is still within the 30-second timer.
        assertNull(shownAd());
        assertNextActivityStarted();
    }

    @Test
    public void failuresFallBackToFacebookAndMoveOn() {
        List<String> causes = new ArrayList<>();
        // An empty unit id fails the AdMob load. The cause is reported, Facebook is shown, and
        // closing it still starts the next activity.
        AdsController controller = builder("").build();
        controller.setAdsStatusListener(new AdsController.AdsStatusListener() {
            @Override
            public void onBannerAdFailed(String cause) {
                causes.add("banner: " + cause);
            }

            @Override
            public void onInterstitialAdFailed(String cause) {
                causes.add(cause);
            }
        });
        controller.showInterstitial(button, 1);
        close(shownAd());
        assertEquals(Arrays.asList("No ad unit id was set"), causes);
        assertNextActivityStarted();

        // No AdMob ids and a blank Facebook id: no ad at all, yet the next activity is started.
        builder().setFacebookInterstitial("").build().showInterstitial(button, 1);
        assertNull(shownAd());
        assertNextActivityStarted();
    }
}
