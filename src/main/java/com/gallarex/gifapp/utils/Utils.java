/*
 * Holds process-wide static state shared with MainActivity and the tests (device ids, the
 * advertising id and the impression-run flags) and the helpers that use it. Banner and full-screen
 * ads read their unit keys from Preferences, which GetApplicationRequest fills from the backend. A
 * banner's first load sets MainActivity.bannerTimerChecker and broadcasts mainactivity to start
 * the countdown, and goHomeScreen undoes both. ImpressionCreditRequest posts the device ids and
 * MainActivity.timer. Both requests go through post, which form-encodes the fields and parses the
 * JSON reply.
 */
package com.gallarex.gifapp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.LinearLayout;

import com.gallarex.gifapp.MyApplication;
import com.gallarex.gifapp.activity.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Shared state and helpers: device ids, ads, the impression run and the backend requests.
 */
public class Utils {
    public static String english = "english";
    /**
     * These device ids stay empty until another class fills them, and they are posted exactly as
     * held, so an empty id is sent as an empty field.
     */
    public static String IMEI1 = "";
    public static String IMEI2 = "";
    public static String googleAdvertiseId = "";
    /**
     * True from the first loaded banner until the user leaves the app.
     */
    public static boolean isImpressionRun = false;
    /**
     * goHomeScreen resets this to 1 whenever the user leaves the app.
     */
    public static int impressionSecond = 1;

    /**
     * The advertising-id lookup blocks, so this must be called off the main thread. Any exception
     * it throws becomes an empty string.
     */
    public static String getGoogleAdvertiseId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.getAppContext()).getId();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isOnline(Context context) {
        // When there is no active network the call gives null, which counts as offline.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAppInForeground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes =
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is read as not in the foreground.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows the banner of the key at index of the stored banner keys; no key, no banner. The first
     * banner that loads starts MainActivity's impression countdown.
     */
    public static void BannerAdLoad(int index, LinearLayout layout, final Context context) {
        ArrayList<String> keys;
        try {
            keys = Preferences.getBannerKeyList();
        } catch (IOException | ClassNotFoundException e) {
            return;
        }
        // The index selects one key per screen. An index past the end of the stored list, which
        // includes every index when the list is empty, shows no banner and leaves the layout as it
        // was.
        if (index >= keys.size()) {
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(keys.get(index));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // bannerTimerChecker lets only the first load of a run start the countdown. Later
                // loads send nothing until goHomeScreen clears the flag.
                if (!MainActivity.bannerTimerChecker) {
                    MainActivity.bannerTimerChecker = true;
                    isImpressionRun = true;
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("mainactivity"));
                }
            }
        });
        // Removing the earlier views first keeps a single banner in the slot when the same layout
        // is loaded again.
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the full-screen ad of the first stored full-screen key, once it has loaded.
     */
    public static void ShowFullAds(Activity activity) {
        ArrayList<String> keys;
        try {
            keys = Preferences.getFullScreenKeyList();
        } catch (IOException | ClassNotFoundException e) {
            return;
        }
        // With no stored key there is no full-screen ad. Only the first key is ever used.
        if (keys.isEmpty()) {
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(keys.get(0));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as loading finishes, whichever screen is then in front.
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The user left the app: stops MainActivity's countdown and ends the impression run.
     */
    public static void goHomeScreen() {
        // The timer is null before any countdown has started.
        if (MainActivity.yourCountDownTimer != null) {
            MainActivity.yourCountDownTimer.cancel();
        }
        // Clearing the flag lets the next banner that loads start a new countdown.
        MainActivity.bannerTimerChecker = false;
        isImpressionRun = false;
        impressionSecond = 1;
    }

    /**
     * Posts the fields, given as name, value, name, value..., form-encoded to Constants.MainUrl +
     * path and returns the JSON answer.
     */
    private static JSONObject post(String path, String... fields) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        // Values are URL-encoded but names are not, and a null value becomes empty. For example,
        // fields (a, "x y", b, null) give the body a=x+y&b=.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.MainUrl + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        // The \A delimiter makes next() return the whole body as one token. An empty body gives
        // "", which JSONObject rejects with JSONException. A non-success HTTP status makes
        // getInputStream throw IOException.
        Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        JSONObject answer = new JSONObject(in.hasNext() ? in.next() : "");
        in.close();
        return answer;
    }

    /**
     * Copies a JSON array into strings. An empty array gives an empty list, which then stores no
     * ad keys.
     */
    private static ArrayList<String> list(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Fetches this app's settings from the backend and stores them in Preferences; nothing is
     * stored when the backend answers flag false.
     */
    public static class GetApplicationRequest extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Context context = MyApplication.getAppContext();
                String packageName = context.getPackageName();
                // The request sends the package name and the installed versionCode.
                JSONObject answer = post(Constants.GetApplication, Constants.package_name, packageName, Constants.version_code,
                        String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode));
                // When flag is false, every previously stored setting is left untouched.
                if (!answer.getBoolean(Constants.flag)) {
                    Log.e("GetApplication", answer.optString(Constants.message));
                    return null;
                }
                JSONObject data = answer.getJSONObject(Constants.data);
                // The required fields use get methods, so a missing one throws JSONException and
                // skips every store after it, while the stores before it remain written. key1 to
                // key4 use optString and are stored as empty strings when they are absent.
                Preferences.setBannerKeyList(list(data.getJSONArray(Constants.banner)));
                Preferences.setFullScreenKeyList(list(data.getJSONArray(Constants.fullscreen)));
                Preferences.setMinSecond(data.getLong(Constants.min_ad_second));
                Preferences.setMaxSecond(data.getLong(Constants.max_ad_second));
                Preferences.setImpressionSecond(data.getLong(Constants.impression_second));
                Preferences.setuserstatus(data.getString(Constants.userstatus));
                Preferences.setKey1(data.optString(Constants.key1));
                Preferences.setKey2(data.optString(Constants.key2));
                Preferences.setKey3(data.optString(Constants.key3));
                Preferences.setKey4(data.optString(Constants.key4));
            } catch (Exception e) {
                Log.e("GetApplication", "settings not fetched", e);
            }
            return null;
        }
    }

    /**
     * Tells the backend that this device has watched an impression of MainActivity.timer ms.
     */
    public static class ImpressionCreditRequest extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // second is MainActivity.timer in milliseconds divided by 1000 with truncation, so
                // 45000 ms sends 45.
                post(Constants.impression_view, Constants.package_name, MyApplication.getAppContext().getPackageName(),
                        Constants.mob_imei, IMEI1, Constants.mob_imei2, IMEI2, Constants.advertising_id, googleAdvertiseId,
                        Constants.second, String.valueOf(MainActivity.timer / 1000));
            } catch (Exception e) {
                Log.e("impression_view", "credit not sent", e);
            }
            return null;
        }
    }
}
