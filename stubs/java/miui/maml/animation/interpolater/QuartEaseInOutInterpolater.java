// Stand-in for the MIUI framework's QuartEaseInOutInterpolater (a device's ROM, not served by any
// registry): the quartic ease-in-out curve.
package miui.maml.animation.interpolater;

import android.view.animation.Interpolator;

public class QuartEaseInOutInterpolater implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        if (t < 0.5f) {
            return 8 * t * t * t * t;
        }
        float rest = 1 - t;
        return 1 - 8 * rest * rest * rest * rest;
    }
}
