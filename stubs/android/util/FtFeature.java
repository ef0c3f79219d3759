/* Stand-in for the device's feature table: a lookup runs through the Xposed stand-in's hooks; its body answers def. */
package android.util;

import io.github.libxposed.api.XposedInterface;

public final class FtFeature {
    public static String getFeatureAttribute(String feature, String attr, String def) {
        try {
            return (String) XposedInterface.invoke(FtFeature.class.getDeclaredMethod("getFeatureAttribute",
                    String.class, String.class, String.class), chain -> def, feature, attr, def);
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }
}
