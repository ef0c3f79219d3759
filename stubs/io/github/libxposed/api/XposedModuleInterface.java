/* Stand-in for the Xposed framework's module callbacks. */
package io.github.libxposed.api;

import java.util.List;

public interface XposedModuleInterface {
    void onSystemServerStarting(SystemServerStartingParam param);

    void onPackageReady(PackageReadyParam param);

    boolean onHotReloading(HotReloadingParam param);

    void onHotReloaded(HotReloadedParam param);

    record SystemServerStartingParam() {
    }

    record PackageReadyParam(String packageName) {
        public String getPackageName() {
            return packageName;
        }
    }

    record HotReloadingParam() {
    }

    record HotReloadedParam(List<XposedInterface.HookHandle> oldHookHandles, String processName) {
        public List<XposedInterface.HookHandle> getOldHookHandles() {
            return oldHookHandles;
        }

        public String getProcessName() {
            return processName;
        }
    }
}
