/*
 * Hooks FtFeature.getFeatureAttribute in system_server and in the two target app processes so that
 * the maxWindowNum attribute of the advanced multi-window feature reads as "4". Each lifecycle
 * callback funnels into installForProcess. That method loads the remote preference group, installs
 * the hook only when the toggle is on, logs the outcome and sets mHooked. On hot reload the
 * previous hook handles are unhooked and mHooked is cleared before the process is hooked
 * again, so the hook is not stacked.
 */
package io.github.torrirel.vivomwprobe;

import android.content.SharedPreferences;
import android.util.Log;

import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;
import io.github.libxposed.api.XposedModuleInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public final class ModuleMain extends XposedModule {
    private static final String TAG = "VivoMWProbe";
    private static final String PREFS_GROUP = "vivomw_settings";
    private static final String KEY_FOUR = "four_split_enabled";
    private static final String SYSTEMUI_PKG = "com.android.systemui";
    private static final String MULTIWINDOW_PKG = "com.vivo.smartmultiwindow";
    private static final String FEATURE = "vivo.software.multiwindow.newadvanced";
    private static final String ATTR = "maxWindowNum";
    private static final String FORCE_VALUE = "4";

    private SharedPreferences mPrefs;
    private boolean mHooked;

    @Override
    public void onSystemServerStarting(XposedModuleInterface.SystemServerStartingParam param) {
        try {
            installForProcess("system");
        } catch (Throwable t) {
            logError("system_server hook install failed", t);
        }
    }

    @Override
    public void onPackageReady(XposedModuleInterface.PackageReadyParam param) {
        try {
            String pkg = param.getPackageName();
            // mHooked stops a process that reports several ready packages from installing the hook
            // more than once.
            if (isAppTarget(pkg) && !mHooked) {
                installForProcess(pkg);
            }
        } catch (Throwable t) {
            logError("hook install failed", t);
        }
    }

    @Override
    public boolean onHotReloading(XposedModuleInterface.HotReloadingParam param) {
        // Returning true accepts the hot reload, which then proceeds to onHotReloaded.
        return true;
    }

    @Override
    public void onHotReloaded(XposedModuleInterface.HotReloadedParam param) {
        try {
            List<XposedInterface.HookHandle> oldHookHandles = param.getOldHookHandles();
            if (oldHookHandles != null) {
                for (XposedInterface.HookHandle handle : oldHookHandles) {
                    try {
                        handle.unhook();
                    } catch (Throwable ignored) {
                    }
                }
            }
            // Cleared only after the old hooks are removed, so the reinstall below starts from an
            // unhooked method.
            mHooked = false;
            String pkg = param.getProcessName();
            if (isAppTarget(pkg) || "system".equals(pkg)) {
                installForProcess(pkg);
            }
        } catch (Throwable t) {
            logError("hot reload failed", t);
        }
    }

    private void installForProcess(String scope) throws Throwable {
        try {
            mPrefs = getRemotePreferences(PREFS_GROUP);
        } catch (Throwable t) {
            mPrefs = null;
        }

        boolean enabled = isEnabled();
        if (enabled) {
            // The id encodes the scope, for example "com.android.systemui" becomes
            // "vivomwprobe-maxWindowNum-com_android_systemui".
            installMaxWindowHook("vivomwprobe-" + ATTR + "-" + scope.replace('.', '_'));
        }
        logInfo("scope=" + scope + " enabled=" + enabled);
        if (enabled) {
            logFeatureValues(scope);
        }
        mHooked = true;
    }

    private boolean isEnabled() {
        // A null preference object or an absent key both default to enabled.
        return mPrefs == null || mPrefs.getBoolean(KEY_FOUR, true);
    }

    private static boolean isAppTarget(String pkg) {
        return SYSTEMUI_PKG.equals(pkg) || MULTIWINDOW_PKG.equals(pkg);
    }

    private void installMaxWindowHook(String id) throws Throwable {
        // A null loader resolves through the bootstrap loader, and passing false skips static
        // initialisation because only the method handle is needed.
        Class<?> ftFeature = Class.forName("android.util.FtFeature", false, null);
        Method method = ftFeature.getDeclaredMethod(
                "getFeatureAttribute", String.class, String.class, String.class);
        // Force the multi-window feature's maxWindowNum attribute to FORCE_VALUE
        hook(method).setId(id).intercept(chain -> {
            Object featureArg = chain.getArg(0);
            Object attrArg = chain.getArg(1);
            // Both arguments are matched case-insensitively. Non-String arguments and any other
            // feature or attribute fall through to the real lookup.
            if (featureArg instanceof String && attrArg instanceof String
                    && FEATURE.equalsIgnoreCase((String) featureArg)
                    && ATTR.equalsIgnoreCase((String) attrArg)) {
                return FORCE_VALUE;
            }
            return chain.proceed();
        });
    }

    private void logInfo(String message) {
        // Logging failures are swallowed so that a broken logger cannot abort hook installation.
        try {
            log(Log.INFO, TAG, message);
        } catch (Throwable ignored) {
        }
    }

    private void logError(String message, Throwable error) {
        try {
            log(Log.ERROR, TAG, message, error);
        } catch (Throwable ignored) {
        }
    }

    private void logFeatureValues(String scope) {
        try {
            // Passing true runs the static initialiser, so the fields read below hold their
            // computed values. This lets the log show whether the forced attribute took effect.
            Class<?> utils = Class.forName("android.util.VivoMwUtils", true, null);
            Field maxNum = utils.getDeclaredField("ADVANCED_MULTI_WINDOW_MAX_NUM");
            Field sixO = utils.getDeclaredField("IS_FEATURE_MULTIWINDOW_6O");
            maxNum.setAccessible(true);
            sixO.setAccessible(true);
            logInfo("scope=" + scope
                    + " max=" + maxNum.getInt(null)
                    + " sixO=" + sixO.getBoolean(null));
        } catch (Throwable error) {
            logError("feature diagnostic failed for " + scope, error);
        }
    }
}
