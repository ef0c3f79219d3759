/* Stand-in for the Xposed framework starting one process: Launcher system|PACKAGE [key=value ...] [reload] */
package io.github.libxposed.api;

import android.util.FtFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        Map<String, Object> prefs = new HashMap<>();
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            if (pair.length == 2) {
                prefs.put(pair[0], Boolean.valueOf(pair[1]));
            }
        }
        XposedModule.REMOTE_PREFERENCES.put("vivomw_settings", prefs);
        String list = new String(ClassLoader.getSystemResourceAsStream("META-INF/xposed/java_init.list").readAllBytes());
        for (String name : list.trim().split("\\s+")) {
            XposedModule module = (XposedModule) Class.forName(name).getConstructor().newInstance();
            if (args[0].equals("system")) {
                module.onSystemServerStarting(new XposedModuleInterface.SystemServerStartingParam());
                report("onSystemServerStarting");
            } else {
                for (int i = 0; i < 2; i++) {
                    module.onPackageReady(new XposedModuleInterface.PackageReadyParam(args[0]));
                    report("onPackageReady");
                }
            }
            if (args[args.length - 1].equals("reload") && module.onHotReloading(new XposedModuleInterface.HotReloadingParam())) {
                List<XposedInterface.HookHandle> handles = new ArrayList<>();
                XposedInterface.HOOKS.values().forEach(handles::addAll);
                module.onHotReloaded(new XposedModuleInterface.HotReloadedParam(handles, args[0]));
                report("onHotReloaded");
            }
        }
    }

    private static void report(String step) throws Exception {
        List<?> live = XposedInterface.HOOKS.getOrDefault(FtFeature.class.getDeclaredMethod("getFeatureAttribute",
                String.class, String.class, String.class), List.of());
        System.out.println(step + ": maxWindowNum=" + FtFeature.getFeatureAttribute(
                "vivo.software.multiwindow.newadvanced", "maxWindowNum", "def") + " liveHooks=" + live.size());
    }
}
