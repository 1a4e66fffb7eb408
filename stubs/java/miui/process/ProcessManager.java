// Stand-in for the MIUI framework's miui.process.ProcessManager (a device's ROM, not served by any
// registry): it keeps the registered foreground listeners; no system process reports changes
// here, so the host hands a change to each listener in LISTENERS.
package miui.process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProcessManager {

    /** The registered listeners: the hook through which a host reports a foreground change. */
    public static final List<IForegroundInfoListener> LISTENERS = new CopyOnWriteArrayList<>();

    private ProcessManager() {
    }

    public static void registerForegroundInfoListener(IForegroundInfoListener listener) {
        LISTENERS.add(listener);
    }

    public static void unregisterForegroundInfoListener(IForegroundInfoListener listener) {
        LISTENERS.remove(listener);
    }
}
