/*
 * Static helpers over one private preferences file, "mySharedInfo", hold all the values the
 * activities share: ad ids, links, timestamps in seconds, the user id and counters. Every setter
 * writes each key with its own edit().apply(), so several values are committed as separate
 * asynchronous writes. The class also checks the active network and works out an adaptive banner
 * size from the screen width.
 */
package com.fendano.mrbullet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdSize;

public class MyHelper {
    public static final String MY_SHARED_INFO = "mySharedInfo";
    public static final String APP_RATE_TIME = "rateTime";
    public static final String APP_USE_TIME = "useTime";
    public static final String APP_USER_ID = "userid";
    public static final String BANNER_PREF = "banner";
    public static final String INTERSTITIAL_PREF = "interstitial";
    public static final String APP_LINK_PREF = "applink";
    public static final String DEV_LINK_PREF = "devlink";
    public static final String REWARDED_PREF = "rewarded";
    public static final String AD_COUNT_PREF = "addcount";
    public static final String APP_SOUND = "appSound";
    public static final String APP_DELETE_TIME = "deleteTime";
    public static final String MENU_LINK_TEXT = "menulinktext";
    public static final String MENU_LINK_URL = "menulinkurl";
    public static final String MY_BANNER_LINK_TEXT = "mybannerlinktext";
    public static final String MY_BANNER_LINK_URL = "mybannerlinkurl";
    public static final String MY_BANNER_ON = "mybanner";
    /**
     * This four-string overload stores no rewarded id; the five-string overload below also writes
     * REWARDED_PREF.
     */
    public static void saveSharedInfo(Context context, String banner, String interstitial, String appLink, String devLink) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(BANNER_PREF, banner).apply();
        sharedPreferences.edit().putString(INTERSTITIAL_PREF, interstitial).apply();
        sharedPreferences.edit().putString(APP_LINK_PREF, appLink).apply();
        sharedPreferences.edit().putString(DEV_LINK_PREF, devLink).apply();
    }

    public static String getBannerId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        // An empty default signals that no ad id is stored yet; the activities check for it before
        // building an ad.
        return sharedPreferences.getString(BANNER_PREF, "");
    }
    
    public static String getInterstitialId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getString(INTERSTITIAL_PREF, "");
    }

    public static String getAppLink(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        // Until the server supplies a link, this fixed address is returned, and the share and rate
        // actions use it.
        return sharedPreferences.getString(APP_LINK_PREF, "http://www.maker.example");
    }

    public static String getDeveloperLink(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DEV_LINK_PREF, "http://www.maker.example");
    }

    public static int getAdCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(AD_COUNT_PREF, 0);
    }

    /**
     * Replaces the stored count with the given value rather than adding to it.
     */
    public static void updateAdCount(Context context, int count) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(AD_COUNT_PREF, count).apply();
    }

    public static void saveMenuLink(Context context, String title, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(MENU_LINK_TEXT, title).apply();
        sharedPreferences.edit().putString(MENU_LINK_URL, url).apply();
    }

    /**
     * The on flag is stored as an int alongside the banner title and url.
     */
    public static void saveMyBannerLink(Context context, int on, String title, String url) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(MY_BANNER_ON, on).apply();
        sharedPreferences.edit().putString(MY_BANNER_LINK_TEXT, title).apply();
        sharedPreferences.edit().putString(MY_BANNER_LINK_URL, url).apply();
    }
    
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline here.
        return activeNetwork != null && activeNetwork.isConnected();
    }
    
    public static void saveLastTime(Context context, long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("lastTime", time).apply();
    }

    public static long getLastTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        // Returns 0 before any save, which makes MoreGamesActivity's elapsed-time check force a
        // fetch.
        return sharedPreferences.getLong("lastTime", 0);
    }

    /**
     * Callers store either a time in seconds or the marker 1, which the rating dialog writes when
     * the user accepts.
     */
    public static void updateRateTime(Context context, long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(APP_RATE_TIME, time).apply();
    }

    public static long getRateTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(APP_RATE_TIME, 0);
    }

    /**
     * MainActivity writes this on every open, in whole seconds since the epoch.
     */
    public static void updateAppUseTime(Context context, long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(APP_USE_TIME, time).apply();
    }

    public static long getAppUseTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(APP_USE_TIME, 0);
    }

    public static void saveSharedInfo(Context context, String banner, String interstitial, String rewarded, String appLink, String devLink) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(BANNER_PREF, banner).apply();
        sharedPreferences.edit().putString(INTERSTITIAL_PREF, interstitial).apply();
        sharedPreferences.edit().putString(REWARDED_PREF, rewarded).apply();
        sharedPreferences.edit().putString(APP_LINK_PREF, appLink).apply();
        sharedPreferences.edit().putString(DEV_LINK_PREF, devLink).apply();
    }

    /**
     * On the first call, the stored value is 0, so the current time in seconds becomes the user
     * id. The same value also seeds the rate time and delete time. Later calls return the saved id
     * unchanged.
     */
    public static long getUserId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(MY_SHARED_INFO, Context.MODE_PRIVATE);
        long time = sharedPreferences.getLong(APP_USER_ID, 0);
        if(time==0){
            time = System.currentTimeMillis()/1000;
            sharedPreferences.edit().putLong(APP_USER_ID, time).apply();
            sharedPreferences.edit().putLong(APP_RATE_TIME, time).apply();
            sharedPreferences.edit().putLong(APP_DELETE_TIME, time).apply();
        }
        return time;
    }
    
    public static AdSize getAdaptiveAdSize(Activity activity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Dividing pixels by density gives the width in dp, cut down to an int. For example, 1080
        // px at density 2.75 gives 392.7, which becomes 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}
