/*
 * Wraps one private SharedPreferences file named "MyApplication" in static getters and setters,
 * each tied to a private key constant. Lists are stored as strings made by ObjectSerializer, and
 * the second-based ad timings are stored in milliseconds. Every write uses commit(), which writes
 * synchronously and reports success; only some setters return that result.
 */
package com.gallarex.gifapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallarex.gifapp.MyApplication;

import java.io.IOException;
import java.util.ArrayList;

public class Preferences {
    private static final String Today_30MinDialogOpen = "Today30MinuteDialogOpen";
    private static final String LANGUAGE = "Language";
    private static final String FontStyle = "FontStyle";
    private static final String ImpressionSecond = "ImpressionSecond";
    private static final String MinSecond = "MinSecond";
    private static final String MaxSecond = "MaxSecond";
    private static final String BANNERKEY = "BannerKey";
    private static final String FULLSCREENKEY = "FullScreenkey";
    private static final String userstatus = "userstatus";
    private static final String IMEI1 = "IMEI1";
    private static final String IMEI2 = "IMEI2";
    private static final String KEY1 = "key1";
    private static final String KEY2 = "key2";
    private static final String KEY3 = "key3";
    private static final String KEY4 = "key4";
    private static final String timer = "timer";

    /**
     * Looked up on every call; MyApplication.getAppContext() must already return a context before
     * any method here is used.
     */
    private static SharedPreferences get() {
        return MyApplication.getAppContext().getSharedPreferences("MyApplication", Context.MODE_PRIVATE);
    }

    public static boolean setBannerKeyList(ArrayList<String> listType) throws IOException {
        // Serializing can throw IOException, which propagates to the caller before anything is
        // written.
        return get().edit().putString(BANNERKEY, ObjectSerializer.serialize(listType)).commit();
    }

    public static ArrayList<String> getBannerKeyList() throws ClassNotFoundException, IOException {
        // When the key is absent, the default is a serialized empty list, so the getter returns an
        // empty list rather than null.
        String serializedList = get().getString(BANNERKEY, // Shared preference key
                ObjectSerializer.serialize(new ArrayList<String>())); // Our default value
        // The cast is unchecked; the stored string has to come from setBannerKeyList for the list
        // to hold strings.
        return (ArrayList<String>) ObjectSerializer.deserialize(serializedList);
    }

    /**
     * Same scheme as the banner list, under its own key.
     */
    public static boolean setFullScreenKeyList(ArrayList<String> listType) throws IOException {
        return get().edit().putString(FULLSCREENKEY, ObjectSerializer.serialize(listType)).commit();
    }

    public static ArrayList<String> getFullScreenKeyList() throws ClassNotFoundException, IOException {
        String serializedList = get().getString(FULLSCREENKEY, // Shared preference key
                ObjectSerializer.serialize(new ArrayList<String>())); // Our default value
        return (ArrayList<String>) ObjectSerializer.deserialize(serializedList);
    }

    public static void setDateDialogOpen(String CurrDate) {
        get().edit().putString(Today_30MinDialogOpen, CurrDate).commit();
    }

    public static String getDateDialogOpen() {
        // An empty string means no date has been stored.
        return get().getString(Today_30MinDialogOpen, "");
    }

    public static boolean setLanguage(String Language) throws IOException {
        return get().edit().putString(LANGUAGE, Language).commit();
    }

    public static String getLanguage() throws ClassNotFoundException, IOException {
        // Falls back to Utils.english when no language is stored.
        return get().getString(LANGUAGE, Utils.english);
    }

    public static String getKey1() {
        // Like the other string getters here, returns an empty string when unset, so an unset key
        // reads the same as a stored empty one.
        return get().getString(KEY1, "");
    }

    public static void setKey1(String key1) {
        get().edit().putString(KEY1, key1).commit();
    }

    public static String getKey2() {
        return get().getString(KEY2, "");
    }

    public static void setKey2(String key2) {
        get().edit().putString(KEY2, key2).commit();
    }

    public static String getKey3() {
        return get().getString(KEY3, "");
    }

    public static void setKey3(String key3) {
        get().edit().putString(KEY3, key3).commit();
    }

    public static String getKey4() {
        return get().getString(KEY4, "");
    }

    public static void setKey4(String key4) {
        get().edit().putString(KEY4, key4).commit();
    }

    public static String getuserstatus() {
        return get().getString(userstatus, "");
    }

    public static void setuserstatus(String status) {
        get().edit().putString(userstatus, status).commit();
    }

    /**
     * Takes seconds and stores milliseconds: setImpressionSecond(5) stores 5000, which
     * getImpressionSecond returns; unset reads as 0.
     */
    public static void setImpressionSecond(long ImpressionSecond) {
        get().edit().putLong(Preferences.ImpressionSecond, ImpressionSecond * 1000).commit();
    }

    public static long getImpressionSecond() {
        return get().getLong(Preferences.ImpressionSecond, 0);
    }

    public static void setMinSecond(long MinSecond) {
        get().edit().putLong(Preferences.MinSecond, MinSecond * 1000).commit();
    }

    public static long getMinSecond() {
        // The default is already in milliseconds, equal to what setMinSecond(30) would store.
        return get().getLong(Preferences.MinSecond, 30000);
    }

    public static void setMaxSecond(long MaxSecond) {
        get().edit().putLong(Preferences.MaxSecond, MaxSecond * 1000).commit();
    }

    public static long getMaxSecond() {
        // 480000 ms is what setMaxSecond(480) stores, eight minutes.
        return get().getLong(Preferences.MaxSecond, 480000);
    }

    /**
     * Unlike the second-based setters, stores the value unscaled.
     */
    public static void setTimer(long time) {
        get().edit().putLong(Preferences.timer, time).commit();
    }

    public static long getTimer() {
        return get().getLong(Preferences.timer, 0);
    }

    public static String getIMEI1() {
        return get().getString(IMEI1, "");
    }

    public static void setIMEI1(String IMEI1) {
        get().edit().putString(Preferences.IMEI1, IMEI1).commit();
    }

    public static String getIMEI2() {
        return get().getString(IMEI2, "");
    }

    public static void setIMEI2(String IMEI2) {
        get().edit().putString(Preferences.IMEI2, IMEI2).commit();
    }


}
