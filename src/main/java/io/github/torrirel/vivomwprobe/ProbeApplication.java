/*
 * Keeps the current Xposed service binding in a static field and passes every change on to
 * registered listeners. onCreate registers for binding events, a bind stores and broadcasts the
 * service, and a death clears it and broadcasts null.
 */
package io.github.torrirel.vivomwprobe;

import android.app.Application;

import io.github.libxposed.service.XposedService;
import io.github.libxposed.service.XposedServiceHelper;

import java.util.concurrent.CopyOnWriteArraySet;

public final class ProbeApplication extends Application implements XposedServiceHelper.OnServiceListener {
    public interface Listener {
        void onServiceChanged(XposedService service);
    }

    private static volatile XposedService sService;
    /**
     * A copy-on-write set lets listeners add or remove themselves during dispatch without
     * disturbing the iteration.
     */
    private static final CopyOnWriteArraySet<Listener> LISTENERS = new CopyOnWriteArraySet<>();

    public static XposedService getService() {
        return sService;
    }

    public static void addListener(Listener listener) {
        LISTENERS.add(listener);
        // A new listener immediately receives the current service, which may be null.
        listener.onServiceChanged(sService);
    }

    public static void removeListener(Listener listener) {
        LISTENERS.remove(listener);
    }

    private static void dispatch(XposedService service) {
        for (var listener : LISTENERS) {
            listener.onServiceChanged(service);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XposedServiceHelper.registerListener(this);
    }

    @Override
    public void onServiceBind(XposedService service) {
        sService = service;
        dispatch(service);
    }

    @Override
    public void onServiceDied(XposedService service) {
        // The field is cleared only when the dead service is the stored one, but listeners always
        // receive null.
        if (sService == service) {
            sService = null;
        }
        dispatch(null);
    }
}
