/* Stand-in for the device's multi-window flags, computed once, when the class is initialised. */
package android.util;

public final class VivoMwUtils {
    public static final int ADVANCED_MULTI_WINDOW_MAX_NUM = Integer.parseInt(
            FtFeature.getFeatureAttribute("vivo.software.multiwindow.newadvanced", "maxWindowNum", "2"));
    public static final boolean IS_FEATURE_MULTIWINDOW_6O = true;
}
