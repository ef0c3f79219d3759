package io.github.torrirel.vivomwprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.FtFeature;

import io.github.libxposed.api.Launcher;
import io.github.libxposed.api.XposedInterface;
import io.github.libxposed.api.XposedModule;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class ModuleMainTest {
    private final PrintStream console = System.out;

    /**
     * Points System.out at a buffer, runs the framework with a scope followed by optional
     * key=value preferences and a trailing reload, and returns everything printed.
     */
    private static String launch(String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        Launcher.main(args);
        return out.toString();
    }

    @After
    public void tearDown() {
        System.setOut(console);
        XposedInterface.HOOKS.clear();
        XposedModule.REMOTE_PREFERENCES.clear();
        XposedModule.remotePreferencesAvailable = true;
    }

    @Test
    public void systemServerForcesMaxWindowNum() throws Exception {
        String out = launch("system");
        assertTrue(out.contains("onSystemServerStarting: maxWindowNum=4 liveHooks=1"));
        assertTrue(out.contains("scope=system enabled=true"));
        assertTrue(out.contains("scope=system max=4 sixO="));
        String feature = "vivo.software.multiwindow.newadvanced";
        // The hook matches the feature and attribute names regardless of case, while a different
        // attribute or a shorter feature name falls through to def.
        assertEquals("4", FtFeature.getFeatureAttribute(feature.toUpperCase(), "MAXWINDOWNUM", "def"));
        assertEquals("def", FtFeature.getFeatureAttribute(feature, "minWindowNum", "def"));
        assertEquals("def", FtFeature.getFeatureAttribute("vivo.software", "maxWindowNum", "def"));
    }

    @Test
    public void targetAppsAreHookedOncePerProcess() throws Exception {
        for (String pkg : new String[] {"com.android.systemui", "com.vivo.smartmultiwindow"}) {
            String out = launch(pkg);
            assertTrue(out.contains("onPackageReady: maxWindowNum=4 liveHooks=1"));
            // Launcher calls onPackageReady twice per package, so liveHooks=2 would mean the
            // second call hooked again.
            assertFalse(out.contains("liveHooks=2"));
            XposedInterface.HOOKS.clear();
        }
        assertTrue(launch("com.example.other").contains("onPackageReady: maxWindowNum=def liveHooks=0"));
    }

    @Test
    public void toggleDecidesTheHook() throws Exception {
        String out = launch("com.android.systemui", "four_split_enabled=false");
        assertTrue(out.contains("onPackageReady: maxWindowNum=def liveHooks=0"));
        assertTrue(out.contains("scope=com.android.systemui enabled=false"));
        assertFalse(out.contains(" max="));
        assertTrue(launch("system", "other=false").contains("scope=system enabled=true"));
        XposedModule.remotePreferencesAvailable = false;
        // HOOKS is not cleared between launches in one test, so the earlier system hook plus a new
        // one give 2: with preferences unavailable, the module still hooks.
        assertTrue(launch("system").contains("liveHooks=2"));
    }

    @Test
    public void hotReloadReplacesTheHook() throws Exception {
        for (String scope : new String[] {"system", "com.android.systemui"}) {
            // HOOKS is not cleared between the two scopes, so the second reload is also handed the
            // first run's hook, yet one live hook remains after each reload.
            assertTrue(launch(scope, "reload").contains("onHotReloaded: maxWindowNum=4 liveHooks=1"));
        }
    }
}
