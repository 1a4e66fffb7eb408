// Stand-in for the MIUI framework's android.net.wifi.MiuiWifiManager (a device's ROM, not served by
// any registry): the Wi-Fi latency level that the app sets by reflection is only logged.
package android.net.wifi;

import android.util.Log;

public final class MiuiWifiManager {

    private MiuiWifiManager() {
    }

    public static boolean setLatencyLevel(int level) {
        Log.i("MiuiWifiManager", "setLatencyLevel " + level);
        return true;
    }
}
