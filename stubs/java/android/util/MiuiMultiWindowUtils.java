// Stand-in for the MIUI framework's android.util.MiuiMultiWindowUtils (a device's ROM, not served
// by any registry): plain launch options, so the app opens as a normal window.
package android.util;

import android.app.ActivityOptions;
import android.content.Context;

public final class MiuiMultiWindowUtils {

    private MiuiMultiWindowUtils() {
    }

    public static ActivityOptions getActivityOptions(Context context, String packageName) {
        return ActivityOptions.makeBasic();
    }
}
