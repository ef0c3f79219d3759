/* Stand-in for the Xposed framework's module base class; whoever plays the framework sets REMOTE_PREFERENCES. */
package io.github.libxposed.api;

import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class XposedModule implements XposedModuleInterface {
    public static final Map<String, Map<String, Object>> REMOTE_PREFERENCES = new ConcurrentHashMap<>();
    public static volatile boolean remotePreferencesAvailable = true;

    public XposedInterface.HookBuilder hook(Method method) {
        return new XposedInterface.HookBuilder(XposedInterface.HOOKS.computeIfAbsent(method, m -> new CopyOnWriteArrayList<>()));
    }

    /** A getter such as getBoolean(key, defValue) answers the group's value, or defValue. */
    public SharedPreferences getRemotePreferences(String group) {
        if (!remotePreferencesAvailable) {
            throw new UnsupportedOperationException("remote preferences unavailable");
        }
        Map<String, Object> values = REMOTE_PREFERENCES.getOrDefault(group, Map.of());
        return (SharedPreferences) Proxy.newProxyInstance(SharedPreferences.class.getClassLoader(),
                new Class<?>[] {SharedPreferences.class}, (proxy, getter, args) -> values.getOrDefault(args[0], args[1]));
    }

    public void log(int priority, String tag, String message) {
        log(priority, tag, message, null);
    }

    /**
     * Prints to standard output with Android's Log priority letter (2 gives V, 6 gives E), where
     * the framework writes to its own log.
     */
    public void log(int priority, String tag, String message, Throwable error) {
        System.out.println("VDIWEA".charAt(priority - 2) + "/" + tag + ": " + message);
        if (error != null) {
            error.printStackTrace(System.out);
        }
    }
}
