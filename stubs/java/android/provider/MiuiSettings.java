// Stand-in for the MIUI framework's android.provider.MiuiSettings (a device's ROM, not served by
// any registry): the key and the System settings calls that the app reaches by reflection, kept
// in the platform's Settings.System.
package android.provider;

import android.content.ContentResolver;

public final class MiuiSettings {

    private MiuiSettings() {
    }

    public static final class Key {
        public static final String ENABLE_THREE_GESTURE_KEY = "enable_three_gesture";

        private Key() {
        }
    }

    public static final class System {

        private System() {
        }

        public static boolean putBoolean(ContentResolver resolver, String name, boolean value) {
            return Settings.System.putInt(resolver, name, value ? 1 : 0);
        }

        /** This stand-in's device has one user, so userId is not used. */
        public static boolean getBooleanForUser(ContentResolver resolver, String name, boolean def,
                int userId) {
            return Settings.System.getInt(resolver, name, def ? 1 : 0) != 0;
        }
    }
}
