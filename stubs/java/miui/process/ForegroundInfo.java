// Stand-in for the MIUI framework's miui.process.ForegroundInfo (a device's ROM, not served by any
// registry): which app came to the foreground.
package miui.process;

public class ForegroundInfo {
    public String mForegroundPackageName;
    public int mForegroundUid;
}
