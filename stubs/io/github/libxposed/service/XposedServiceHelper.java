/* Stand-in for the Xposed service library's helper; bind and died play the framework's side. */
package io.github.libxposed.service;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class XposedServiceHelper {
    public interface OnServiceListener {
        void onServiceBind(XposedService service);

        void onServiceDied(XposedService service);
    }

    private static final Set<OnServiceListener> LISTENERS = new CopyOnWriteArraySet<>();

    public static void registerListener(OnServiceListener listener) {
        LISTENERS.add(listener);
    }

    public static void bind(XposedService service) {
        LISTENERS.forEach(listener -> listener.onServiceBind(service));
    }

    public static void died(XposedService service) {
        LISTENERS.forEach(listener -> listener.onServiceDied(service));
    }
}
