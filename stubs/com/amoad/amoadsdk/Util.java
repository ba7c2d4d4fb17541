// Stand-in for the ad SDK's helpers and for the ad server behind them: neither is rebuilt. The
// app key and the ad server's address are settings, the application's meta-data
// com.amoad.amoadsdk.AppKey and com.amoad.amoadsdk.ServerUrl; with no server set, the
// interstitial parameters are not valid and no ad shows. The counters and the access date are
// kept in the app's preferences.
package com.amoad.amoadsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class Util {
    static final Object obj = new Object();
    private static final String PREFERENCES = "AMoAdSdk";
    private static final Random random = new Random();
    private static String appKey;
    private static String serverUrl;

    static void startInitialize(Context context) {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no settings: no ad server
        }
        appKey = metaData == null ? null : metaData.getString("com.amoad.amoadsdk.AppKey");
        serverUrl = metaData == null ? null : metaData.getString("com.amoad.amoadsdk.ServerUrl");
    }

    static String getAppKey() {
        return appKey;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static int getExecCount(Context context) {
        return prefs(context).getInt("execCount", 0);
    }

    static void setExecCount(Context context, int count) {
        prefs(context).edit().putInt("execCount", count).commit();
    }

    static int getShowCount(Context context) {
        return prefs(context).getInt("showCount", 0);
    }

    static void setShowCount(Context context, int count) {
        prefs(context).edit().putInt("showCount", count).commit();
    }

    static void saveAccessDate(Context context) {
        prefs(context).edit().putLong("accessDate", System.currentTimeMillis()).commit();
    }

    static boolean isSameDay(Date a, Date b) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        return day.format(a).equals(day.format(b));
    }

    static int createRandom(int bound) {
        return random.nextInt(bound);
    }

    /** The ad server's parameters for this app, as name=value pairs of a query string. */
    static UrlParseResult loadInterstitialParam(String key) {
        UrlParseResult result = new UrlParseResult();
        if (serverUrl == null) {
            return result;
        }
        String body = get(serverUrl + "/interstitial/param?appKey=" + Uri.encode(key));
        if (body != null) {
            putParams(result, Uri.parse("?" + body.trim()));
            result.valid = true;
        }
        return result;
    }

    /** The interstitial page: the ad server's page with the app key and the launch extras. */
    static String getInterstitialURL(Map<String, String> params) {
        StringBuilder url = new StringBuilder(serverUrl + "/interstitial/page?appKey=" + Uri.encode(appKey));
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            url.append('&').append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
        }
        return url.toString();
    }

    /** Reports an ad click to the ad server, off the calling thread. */
    static void sendClick(String key, String name, String appendix) {
        final String url = serverUrl + "/click?appKey=" + Uri.encode(key) + "&name=" + Uri.encode(name)
                + "&appendix=" + Uri.encode(appendix);
        new Thread(new Runnable() {
            public void run() {
                get(url);
            }
        }).start();
    }

    /** xapp://command?name=value&... : valid when the command is known. */
    static UrlParseResult parseXAppInterstitialApi(String url) {
        UrlParseResult result = new UrlParseResult();
        Uri uri = Uri.parse(url);
        for (Command c : Command.values()) {
            if (c.name().equals(uri.getHost())) {
                putParams(result, uri);
                result.put(Key.command, c);
                result.valid = true;
            }
        }
        return result;
    }

    static UrlParseResult parseHttpsMarketUrl(String url) {
        return marketUrl(url, "market.android.com", "/details");
    }

    static UrlParseResult parseHttpsPlayUrl(String url) {
        return marketUrl(url, "play.google.com", "/store/apps/details");
    }

    private static UrlParseResult marketUrl(String url, String host, String path) {
        UrlParseResult result = new UrlParseResult();
        Uri uri = Uri.parse(url);
        String id = uri.isHierarchical() ? uri.getQueryParameter("id") : null;
        if ("https".equals(uri.getScheme()) && host.equals(uri.getHost()) && path.equals(uri.getPath()) && id != null) {
            result.put(Key.marketUrl, "market://details?id=" + id);
            result.valid = true;
        }
        return result;
    }

    private static void putParams(UrlParseResult result, Uri uri) {
        for (String name : uri.getQueryParameterNames()) {
            for (Key k : Key.values()) {
                if (k.name().equals(name)) {
                    result.put(k, uri.getQueryParameter(name));
                }
            }
        }
    }

    /** The body of a GET answered with 200, else null. */
    private static String get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int len; (len = in.read(buf)) != -1; ) {
                    out.write(buf, 0, len);
                }
                return out.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
