/*
 * Downloads a JSON settings file over HTTP on a background thread, then parses it on the main
 * thread into typed values for a subclass. The subclass supplies three hooks: onDataPreExecute
 * runs before the download, onDataExecute reports a status, and onAdResult receives the fifteen
 * parsed values. The body string, or null on failure, passes from doInBackground to onPostExecute.
 * downloadError is the only state the two steps share. Each instance can be executed only once, as
 * with any AsyncTask.
 */
package me.ixvotro.admobinvalidclick.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AsyncBackground {

    /**
     * Downloads the settings file at url in the background. On the main thread, onDataExecute
     * then tells what was done and how it went, and a JSON object that holds every key is handed
     * to onAdResult. A failed download or a bad file gives no onAdResult.
     */
    @SuppressLint("StaticFieldLeak")
    public static abstract class AdsSync extends AsyncTask<Void, Void, String> {

        private final String url;
        /**
         * Written on the worker thread only when the download throws. It is read in onPostExecute,
         * which AsyncTask runs after doInBackground has returned.
         */
        private String downloadError;

        public AdsSync(Context context, String url) {
            this.url = url;
        }

        protected abstract void onDataPreExecute();

        protected abstract void onDataExecute(String action, String reply);

        /**
         * The arguments arrive in the order of the call in onPostExecute. The JSON key
         * autoMoveActivities fills autoMoveActivity, and facebookInterstitialId fills
         * facebookInterstitial.
         */
        protected abstract void onAdResult(boolean limitAdmobInterClicks, boolean limitAdmobBannerClicks, int interMaxNum, int bannerMaxNum, int interTimer, int bannerTimer, boolean testAds, List<String> interIdLists, List<String> bannerIdLists, int loadingTimer, boolean showProgressBar, List<String> nextActivitiesName, boolean autoMoveActivity, String facebookBannerId, String facebookInterstitial);

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the download starts.
            onDataPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Any failure is caught below and ends in a "download" report: a malformed URL, a
                // refused connection, or an HTTP error status, which makes getInputStream throw.
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                StringBuilder sb = new StringBuilder();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // readLine drops line endings. Putting "\n" back keeps tokens on neighbouring
                    // lines apart: "{" and "}" become "{\n}\n", and trim then gives "{\n}".
                    sb.append(line).append("\n");
                }
                bufferedReader.close();
                // An empty body returns "" rather than null. It then fails as a JSONException, so
                // it is reported as a settings failure, not a download failure.
                return sb.toString().trim();
            } catch (Exception e) {
                // toString keeps the exception class name as well as its message.
                downloadError = e.toString();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            // Only the catch in doInBackground produces null, so this branch is the
            // download-failure report.
            if (json == null) {
                onDataExecute("download", "failed: " + downloadError);
                return;
            }
            try {
                // Each get call throws JSONException on a missing key or a value it cannot coerce.
                // One bad key therefore skips every value and onAdResult as well.
                JSONObject obj = new JSONObject(json);
                boolean limitAdmobInterClicks = obj.getBoolean("limitAdmobInterClicks");
                boolean limitAdmobBannerClicks = obj.getBoolean("limitAdmobBannerClicks");
                int interMaxNum = obj.getInt("interMaxNum");
                int bannerMaxNum = obj.getInt("bannerMaxNum");
                int interTimer = obj.getInt("interTimer");
                int bannerTimer = obj.getInt("bannerTimer");
                boolean testAds = obj.getBoolean("testAds");
                List<String> interIdLists = strings(obj.getJSONArray("interIdLists"));
                List<String> bannerIdLists = strings(obj.getJSONArray("bannerIdLists"));
                int loadingTimer = obj.getInt("loadingTimer");
                boolean showProgressBar = obj.getBoolean("showProgressBar");
                List<String> nextActivitiesName = strings(obj.getJSONArray("nextActivitiesName"));
                boolean autoMoveActivities = obj.getBoolean("autoMoveActivities");
                String facebookBannerId = obj.getString("facebookBannerId");
                String facebookInterstitialId = obj.getString("facebookInterstitialId");
                // Sent only after all fifteen values have parsed, and before onAdResult, so
                // "loaded" never goes with a partial result.
                onDataExecute("settings", "loaded");
                onAdResult(limitAdmobInterClicks, limitAdmobBannerClicks, interMaxNum, bannerMaxNum, interTimer, bannerTimer, testAds, interIdLists, bannerIdLists, loadingTimer, showProgressBar, nextActivitiesName, autoMoveActivities, facebookBannerId, facebookInterstitialId);
            } catch (JSONException e) {
                // The message names the parse problem, for example the missing key.
                onDataExecute("settings", "failed: " + e.getMessage());
            }
        }

        /**
         * Copies the array in order. An empty JSON array gives an empty list.
         */
        private static List<String> strings(JSONArray array) throws JSONException {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        }
    }
}
