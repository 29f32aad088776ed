/*
 * Serves a settings file from a JDK HttpServer on the loopback address and checks that a
 * controller given setServerURL takes its banner ids from it. The controller has no AdMob banner
 * ids of its own. A complete file yields an AdMob banner, while a file with a missing key or a
 * cut-off body leaves the builder's values in place, so Facebook is shown.
 */
package me.ixvotro.admobinvalidclick.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SettingsServerTest {

    /**
     * Holds all fifteen keys that AdsSync reads. bannerIdLists gives the only AdMob banner id.
     */
    private static final String SETTINGS = "{\"limitAdmobBannerClicks\": true, \"limitAdmobInterClicks\": true,"
            + " \"interMaxNum\": 2, \"bannerMaxNum\": 2, \"interTimer\": 86400, \"bannerTimer\": 86400,"
            + " \"testAds\": false, \"loadingTimer\": 90, \"showProgressBar\": false, \"autoMoveActivities\": true,"
            + " \"bannerIdLists\": [\"server-banner\"], \"interIdLists\": [\"server-inter\"],"
            + " \"nextActivitiesName\": [], \"facebookBannerId\": \"fb-banner\", \"facebookInterstitialId\": \"fb-inter\"}";

    private HttpServer server;
    /**
     * Set before each controller is built, and read by the handler on every request.
     */
    private String served;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for a free port, which is read back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ads.json", exchange -> {
            byte[] body = served.getBytes(StandardCharsets.UTF_8);
            // The declared length equals the bytes written. Closing the body stream ends the
            // exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The download runs at once on the test thread; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** A controller with no AdMob banner ids of its own, so that only the server's give one. */
    private RelativeLayout bannerShownWith(String settings) {
        served = settings;
        AdsController controller = new AdsController.Builder(activity)
                .setFacebookBannerId("fb-banner")
                .setServerURL("http://127.0.0.1:" + server.getAddress().getPort() + "/ads.json")
                .build();
        // The first idle delivers the posted onPostExecute, so the settings apply before
        // showBanner. The second runs the banner's load.
        shadowOf(Looper.getMainLooper()).idle();
        RelativeLayout layout = new RelativeLayout(activity);
        controller.showBanner(layout);
        shadowOf(Looper.getMainLooper()).idle();
        return layout;
    }

    @Test
    public void serverSettingsDriveTheBanner() {
        assertTrue(bannerShownWith(SETTINGS).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void aBadSettingsFileLeavesTheBuilderValues() {
        // Dropping testAds makes getBoolean throw, so onAdResult is never called. The second file
        // fails to parse at all.
        assertTrue(bannerShownWith(SETTINGS.replace("\"testAds\": false,", "")).getChildAt(0) instanceof com.facebook.ads.AdView);
        assertTrue(bannerShownWith("{\"bannerIdLists\": [\"server-banner\"").getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
