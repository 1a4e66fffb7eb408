// Stand-in for the MIUI framework's miui.securityspace.CrossUserUtils (a device's ROM, not served
// by any registry).
package miui.securityspace;

import android.os.Process;

public final class CrossUserUtils {

    /** Android gives each user a range of 100000 uids, so the app's uid tells its user. */
    private static final int PER_USER_RANGE = 100000;

    private CrossUserUtils() {
    }

    public static int getCurrentUserId() {
        return Process.myUid() / PER_USER_RANGE;
    }
}
