// Stand-in for the MIUI framework's miui.process.IForegroundInfoListener (a device's ROM, not
// served by any registry): the Binder callback that ProcessManager calls on a foreground change.
package miui.process;

import android.os.Binder;

public interface IForegroundInfoListener {

    void onForegroundInfoChanged(ForegroundInfo foregroundInfo);

    abstract class Stub extends Binder implements IForegroundInfoListener {
    }
}
