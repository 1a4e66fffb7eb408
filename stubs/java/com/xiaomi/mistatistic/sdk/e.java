// Stand-in for the MiStat statistics SDK's class e, under the name the app calls (not served by
// any registry): the call is logged and nothing is recorded.
package com.xiaomi.mistatistic.sdk;

import android.util.Log;

public final class e {

    private e() {
    }

    public static void b() {
        Log.i(d_2.TAG, "e.b");
    }
}
