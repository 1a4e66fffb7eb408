// Stand-in for the MiStat statistics SDK's entry class d_2, under the names the app calls (not
// served by any registry): every call is logged and nothing is sent.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class d_2 {

    static final String TAG = "MiStat";

    private d_2() {
    }

    /** Set-up with the app id, app key and channel. */
    public static void a(Context context, String appId, String appKey, String channel) {
        Log.i(TAG, "initialize " + appId + " channel " + channel);
    }

    public static void a(boolean value) {
        Log.i(TAG, "a " + value);
    }

    public static void b(boolean value) {
        Log.i(TAG, "b " + value);
    }

    /** A count event. */
    public static void a(String category, String key) {
        Log.i(TAG, "event " + category + "/" + key);
    }

    public static void a(String category, String key, Map<String, String> params) {
        Log.i(TAG, "event " + category + "/" + key + " " + params);
    }

    /** A count event of the EU region. */
    public static void b(String category, String key) {
        Log.i(TAG, "eu event " + category + "/" + key);
    }

    public static void b(String category, String key, Map<String, String> params) {
        Log.i(TAG, "eu event " + category + "/" + key + " " + params);
    }
}
